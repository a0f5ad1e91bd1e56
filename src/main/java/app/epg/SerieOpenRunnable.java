/*
 * Opens a series' details in FilmsActivity only if its group name passes matchesFilter when the
 * runnable runs. Every mode value makes the same check and call, and a name that does not match
 * does nothing.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

public final class SerieOpenRunnable implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final String groupName;
    public final SerieEntity serie;

    /**
     * The last argument is the mode and does not change the outcome of run.
     */
    public SerieOpenRunnable(FilmsActivity filmsActivity, String str, SerieEntity serieEntity, int i) {
        this.mode = i;
        this.activity = filmsActivity;
        this.groupName = str;
        this.serie = serieEntity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.groupName;
        int i = this.mode;
        SerieEntity serieEntity = this.serie;
        FilmsActivity filmsActivity = this.activity;
        switch (i) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE;
                if (filmsActivity.matchesFilter(str)) {
                    filmsActivity.showSerieDetails(serieEntity);
                    return;
                }
                return;

            default:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE;
                if (filmsActivity.matchesFilter(str)) {
                    filmsActivity.showSerieDetails(serieEntity);
                    return;
                }
                return;
        }
    }
}
