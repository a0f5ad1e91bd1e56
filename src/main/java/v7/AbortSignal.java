package v7;

import java.util.concurrent.atomic.AtomicBoolean;

/** Tells a long import whether it may go on: it stops once the shared flag is set. */
public final class AbortSignal {
    public final AtomicBoolean cancelled;

    public AbortSignal(AtomicBoolean cancelled) {
        this.cancelled = cancelled;
    }

    /** True while the import may continue. */
    public boolean c() {
        return !cancelled.get();
    }
}
