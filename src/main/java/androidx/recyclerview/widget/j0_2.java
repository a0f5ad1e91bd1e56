package androidx.recyclerview.widget;

/**
 * Outcome of a chunked EPG import: b = finished, c = interrupted (to be resumed), d = programmes
 * processed, e = programmes inserted, f = message (contains "critical" for a failure not worth a
 * retry).
 */
public final class j0_2 {
    public final boolean b;
    public final boolean c;
    public final int d;
    public final int e;
    public final String f;

    public j0_2(boolean finished, boolean interrupted, int processed, int inserted, String message) {
        this.b = finished;
        this.c = interrupted;
        this.d = processed;
        this.e = inserted;
        this.f = message;
    }
}
