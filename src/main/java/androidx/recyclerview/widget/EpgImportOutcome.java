package androidx.recyclerview.widget;

/**
 * Outcome of a chunked EPG import: finished, interrupted (to be resumed), programmes processed,
 * programmes inserted, message (contains "critical" for a failure not worth a retry).
 */
public final class EpgImportOutcome {
    public final boolean finished;
    public final boolean interrupted;
    public final int processed;
    public final int inserted;
    public final String message;

    public EpgImportOutcome(boolean finished, boolean interrupted, int processed, int inserted, String message) {
        this.finished = finished;
        this.interrupted = interrupted;
        this.processed = processed;
        this.inserted = inserted;
        this.message = message;
    }
}
