package app.epg;

import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;

/**
 * A failed background load, handed back to the screen's main thread. Kind 15 (the only kind):
 * FilmDetailsActivity's progress/favourite load failed, so the screen shows what it holds (no
 * progress, the favourite flag as it stands) and reveals the trailer button that the successful
 * load would reveal.
 */
public final class ErrorTask implements Runnable {
    public final Object target;
    public final Throwable error;
    public final int kind;

    public ErrorTask(Object target, Throwable error, int kind) {
        this.target = target;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        FilmDetailsActivity activity = (FilmDetailsActivity) target;
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.w("FilmDetailsActivity", "loadProgression/Favoris: Activité détruite avant la fin, abandon.");
            return;
        }
        activity.updateFavoriteButton();
        activity.updateWatchProgress(null);
        activity.trailerButton.setVisibility(View.VISIBLE);
    }
}
