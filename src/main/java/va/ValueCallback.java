package va;

import android.util.Log;

import app.playlist.update.ProgressListener;

import java.util.function.Supplier;

/**
 * Progress of an M3U update run by the update engine: logged, and the update goes on while the
 * supplier answers true (the work is not cancelled).
 */
public final class ValueCallback implements ProgressListener {
    public final Supplier<?> canContinue;

    public ValueCallback(Supplier<?> canContinue) {
        this.canContinue = canContinue;
    }

    @Override
    public void reportProgress(int progressLoading, String message) {
        Log.d("UpdateEngine", "[M3U] " + progressLoading + "% " + message);
    }

    @Override
    public void finish(String message, boolean isSuccess) {
        Log.i("UpdateEngine", "[M3U] " + (isSuccess ? "terminé : " : "échec : ") + message);
    }

    @Override
    public boolean isCancelled() {
        return Boolean.TRUE.equals(canContinue.get());
    }
}
