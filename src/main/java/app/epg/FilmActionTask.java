/*
 * Runnable that runs one of five actions on a single film in FilmsActivity, chosen by kind at run
 * time. Kind 0 shows the film's details. Kinds 1 and 2 bind the details and load the poster, with
 * true and false as the second argument. Kind 3 loads the main image into the activity's
 * mainFilmImage. Any other kind queues a TaskRunnable on the app database through runWithRetry.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmActionTask implements Runnable {
    public final int kind;
    public final FilmsActivity activity;
    public final FilmEntity film;

    public FilmActionTask(FilmsActivity activity, FilmEntity film, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.film = film;
    }

    @Override
    public final void run() {
        FilmEntity film = this.film;
        FilmsActivity activity = this.activity;
        // Kinds 1 and 2 differ only in the flag given to loadFilmPoster; both call bindFilmDetails
        // first.
        switch (kind) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE;
                activity.showFilmDetails(film);
                break;
            case 1:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE;
                activity.bindFilmDetails(film);
                activity.loadFilmPoster(film, true);
                break;
            case 2:
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.DECELERATE;
                activity.bindFilmDetails(film);
                activity.loadFilmPoster(film, false);
                break;
            case 3:
                activity.loadMainImage(film, activity.mainFilmImage);
                break;
            default:
                DecelerateInterpolator decelerateInterpolator4 = FilmsActivity.DECELERATE;
                AppDatabase database;
                // Both checks must pass. If the database is not available, or getInstance returns
                // null, nothing is queued and the run ends silently.
                if (AppDatabase.isAvailable(activity.getApplicationContext()) && (database = AppDatabase.getInstance(activity.getApplicationContext())) != null) {
                    FilmsActivity.runWithRetry(new TaskRunnable(database, film, 21));
                }
                break;
        }
    }
}
