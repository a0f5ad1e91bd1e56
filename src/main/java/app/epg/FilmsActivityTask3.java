/*
 * Runs one step of the film screen for a series on the activity, chosen by the action code. The
 * steps are showing the details, filling the details and loading a poster in one of two modes,
 * loading the image into the main image view, or, for any other code, running a database task for
 * the series with retry.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

public final class FilmsActivityTask3 implements Runnable {
    public final int action;
    public final FilmsActivity activity;
    public final SerieEntity serie;

    public FilmsActivityTask3(FilmsActivity filmsActivity, SerieEntity serieEntity, int action) {
        this.action = action;
        this.activity = filmsActivity;
        this.serie = serieEntity;
    }

    @Override
    public final void run() {
        SerieEntity serieEntity = this.serie;
        FilmsActivity filmsActivity = this.activity;
        switch (this.action) {
            case 0:
                filmsActivity.showSerieDetails(serieEntity);
                return;
            case 1:
                // Codes 1 and 3 differ only in the flag passed to loadSeriePoster.
                filmsActivity.fillSerieDetails(serieEntity);
                filmsActivity.loadSeriePoster(serieEntity, true);
                return;
            case 2:
                filmsActivity.loadSerieImage(serieEntity, filmsActivity.mainFilmImage);
                return;
            case 3:
                filmsActivity.fillSerieDetails(serieEntity);
                filmsActivity.loadSeriePoster(serieEntity, false);
                return;
            default:
                // The database task is skipped without any report when the database is unavailable
                // or its instance is null.
                if (AppDatabase.isAvailable(filmsActivity.getApplicationContext())) {
                    AppDatabase appDatabase = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                    if (appDatabase != null) {
                        FilmsActivity.runWithRetry(new TaskRunnable(appDatabase, serieEntity, 22));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
