/*
 * Runnable wrapping another task. Kind 0 runs the task directly, so its exceptions reach the
 * caller. Any other kind catches Exception and logs it as a warning, while Errors still propagate.
 */
package app.epg;

import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

public final class RunnableWrapper implements Runnable {
    public final int kind;
    public final Runnable task;

    public RunnableWrapper(Runnable runnable, int i) {
        this.kind = i;
        this.task = runnable;
    }

    @Override
    public final void run() {
        Runnable runnable = this.task;
        switch (this.kind) {
            case 0:
                runnable.run();
                return;
            default:
                // Database tasks log their failures instead of propagating them.
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE;
                try {
                    runnable.run();
                    return;
                } catch (Exception e) {
                    Log.w("FilmsActivity", "runDatabaseTask: execution error", e);
                    return;
                }
        }
    }
}
