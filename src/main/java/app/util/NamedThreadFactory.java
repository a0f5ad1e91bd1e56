/*
 * Builds daemon threads, so they do not keep the process alive, and names them by which
 * constructor created the factory. Every thread from one factory gets the same fixed name, with no
 * sequence number.
 */
package app.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    /**
     * Set to 0 by the no-argument constructor and 1 by the counter constructor; any value other
     * than 0 falls through to the second name.
     */
    public final int kind;

    public NamedThreadFactory() {
        kind = 0;
    }

    // The counter is not used; this constructor only selects the reCaptcha thread name
    public NamedThreadFactory(AtomicInteger counter) {
        kind = 1;
    }

    @Override
    public final Thread newThread(Runnable task) {
        switch (kind) {
            case 0:
                {
                    Thread thread = new Thread(task, "OutputSurfaceHotSwapProbe");
                    thread.setDaemon(true);
                    return thread;
                }
            default:
                {
                    Thread thread = new Thread(task, "reCaptcha");
                    thread.setDaemon(true);
                    return thread;
                }
        }
    }
}
