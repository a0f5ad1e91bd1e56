package androidx.emoji2.text;

import androidx.media3.exoplayer.audio.ViewActionRunnable;

/**
 * A view's repeating step, chosen by kind; c is the view it works on and b the step's duration
 * in milliseconds. Kind 4 scrolls the series summary once and posts itself again.
 */
public final class i_2 implements Runnable {
    public final int b;
    public final Object c;
    public final int kind;

    public i_2(Object owner, int durationMs, int kind) {
        this.c = owner;
        this.b = durationMs;
        this.kind = kind;
    }

    @Override
    public void run() {
        new ViewActionRunnable(this, b, 10).run();
    }
}
