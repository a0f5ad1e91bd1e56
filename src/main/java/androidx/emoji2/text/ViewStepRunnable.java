package androidx.emoji2.text;

import androidx.media3.exoplayer.audio.ViewActionRunnable;

/**
 * A view's repeating step, chosen by kind; owner is the view it works on and durationMs the step's duration
 * in milliseconds. Kind 4 scrolls the series summary once and posts itself again.
 */
public final class ViewStepRunnable implements Runnable {
    public final int durationMs;
    public final Object owner;
    public final int kind;

    public ViewStepRunnable(Object owner, int durationMs, int kind) {
        this.owner = owner;
        this.durationMs = durationMs;
        this.kind = kind;
    }

    @Override
    public void run() {
        new ViewActionRunnable(this, durationMs, 10).run();
    }
}
