package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Sauvegarde la progression de lecture du film dans la base de données ;
 * une fois la lecture terminée, le film non marqué est signalé comme fini.
 */
public final class ProgressSaver implements Runnable {
    public final VideoPlayerActivity activity;
    public final long progress;
    public final long duration;
    public final boolean finished;

    public ProgressSaver(VideoPlayerActivity activity, long progress, long duration, boolean finished) {
        this.activity = activity;
        this.progress = progress;
        this.duration = duration;
        this.finished = finished;
    }

    @Override
    public final void run() {
        // Progress and duration are written on every call. The finished mark is added only when
        // playback has ended.
        try {
            AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
            db.getFilmDao().updateProgress(activity.film.streamId, progress);
            db.getFilmDao().updateDuration(activity.film.streamId, duration);

            // A film marked as favorite is never marked finished, even after playback ends.
            if (finished && !activity.film.favorite) {
                db.getFilmDao().markWatched(activity.film.streamId);
            }

            Log.d("VideoPlayerActivity", "Progression du film sauvegardée dans la base de données - FilmID=" + activity.filmId + ", Progress=" + progress + "/" + duration);

        } catch (Exception fail) {
            // Erreur base de données : ignorée pour la sauvegarde de progression
        }
    }

}
