package va;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Progress of the chunked EPG import of one worker: c() tells whether it may go on, a() records
 * how far it got so that an interrupted import resumes from there.
 */
public final class FocusChangeListener {
    public final UpdateEngine engine;
    public final String workerId;
    public final long startTime;
    public final AtomicBoolean cancelled;

    public FocusChangeListener(UpdateEngine engine, String workerId, long startTime, AtomicBoolean cancelled) {
        this.engine = engine;
        this.workerId = workerId;
        this.startTime = startTime;
        this.cancelled = cancelled;
    }

    /** True while the import may continue. */
    public boolean c() {
        return !cancelled.get() && !Thread.currentThread().isInterrupted();
    }

    /** Saves the progress: programmes processed and inserted so far. */
    public void a(int processed, int inserted) {
        engine.saveEpgProgress(processed, inserted, startTime, workerId);
    }
}
