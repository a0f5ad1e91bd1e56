/*
 * Runnable posted to resume an EpgLoader's queue. Kind 0 only calls processQueue. Other kinds
 * first count one active request as finished and clear the processing flag before calling
 * processQueue again.
 */
package app.epg;

public final class DeferredUpdate implements Runnable {
    public final int kind;
    public final EpgLoader target;

    public DeferredUpdate(EpgLoader globalSearchAdapter, int i) {
        this.kind = i;
        this.target = globalSearchAdapter;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.processQueue();
                return;
            default:
                EpgLoader globalSearchAdapter = this.target;
                globalSearchAdapter.activeRequests--;
                globalSearchAdapter.processing = false;
                globalSearchAdapter.processQueue();
                return;
        }
    }
}
