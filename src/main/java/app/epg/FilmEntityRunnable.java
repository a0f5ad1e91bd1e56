/*
 * Deferred task that shows a film's details in FilmsActivity only if the activity still matches
 * the stored query. The query and the film are captured when the task is built. The check runs
 * against the activity's filter state at run time, not at construction.
 */
package app.epg;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmEntityRunnable implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final String query;
    public final FilmEntity entity;

    public FilmEntityRunnable(FilmsActivity filmsActivity, String str, FilmEntity filmEntity, int i) {
        this.mode = i;
        this.activity = filmsActivity;
        this.query = str;
        this.entity = filmEntity;
    }

    @Override
    public final void run() {

        // Mode 0 and every other mode run the same check-then-show step.
        switch (mode) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                String str = this.query;
                FilmEntity filmEntity = this.entity;
                if (filmsActivity.matchesFilter(str)) {
                    filmsActivity.showFilmDetails(filmEntity);
                    return;
                }
                return;

            default:

                FilmsActivity filmsActivity2 = this.activity;
                String str2 = this.query;
                FilmEntity filmEntity2 = this.entity;
                if (filmsActivity2.matchesFilter(str2)) {
                    filmsActivity2.showFilmDetails(filmEntity2);
                    return;
                }
                return;



        }
    }


}
