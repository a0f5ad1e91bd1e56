package androidx.recyclerview.widget;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Progress and cancellation of one update pass: kind 3 is the pass of a content type started at a
 * given time, kind 4 the EPG pass that stops once its flag is set.
 */
public final class UpdatePassProgress {
    public final Object subject;
    public final long startTime;
    public final int kind;

    public UpdatePassProgress(Object subject, long startTime, int kind) {
        this.subject = subject;
        this.startTime = startTime;
        this.kind = kind;
    }

    /** True while the pass may go on. */
    public boolean mayContinue() {
        if (kind == 4) {
            return !((AtomicBoolean) subject).get();
        }
        return !Thread.currentThread().isInterrupted();
    }

    /** Reports the pass's progress (percent) with its message. */
    public void reportProgress(int percent, String message) {
        String label = kind == 4 ? "EPG" : String.valueOf(subject);
        Log.d("UpdateEngine", label + " " + percent + "% - " + message
                + " (" + (System.currentTimeMillis() - startTime) + " ms)");
    }
}
