/*
 * Thread factory that names each thread from its own atomic counter, so names stay unique across
 * concurrent calls. Mode 0 builds NavigatorWorker-N threads at priority 4, one below normal,
 * starting at 1; every other mode builds arch_disk_io_N threads at default priority, starting at 0
 * for mode 1 and at 1 otherwise.
 */
package app.epg;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final int mode;
    public final AtomicInteger counter;

    public NamedThreadFactory(int i) {
        this.mode = i;
        switch (i) {
            case 1:
                this.counter = new AtomicInteger(0);
                return;
            default:
                this.counter = new AtomicInteger(1);
                return;
        }
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (mode) {
            case 0:
                Thread thread = new Thread(runnable, "NavigatorWorker-" + counter.getAndIncrement());
                thread.setPriority(4);
                return thread;
            default:
                Thread thread2 = new Thread(runnable);
                thread2.setName("arch_disk_io_" + counter.getAndIncrement());
                return thread2;
        }
    }
}
