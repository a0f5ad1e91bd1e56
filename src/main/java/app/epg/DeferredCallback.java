/*
 * Runs a deferred step against a SectionViewHolder. Kind 0 clears the pending focus only while
 * pendingItemIndex still equals this index, so an outdated callback does nothing. Any other kind
 * sticky-scrolls itemsView to the index.
 */
package app.epg;

public final class DeferredCallback implements java.lang.Runnable {
    public final int kind;
    public final SectionViewHolder app;
    public final int index;

    public DeferredCallback(SectionViewHolder app, int i, int i2) {
        this.kind = i2;
        this.app = app;
        this.index = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (this.app.pendingItemIndex == this.index) {
                    this.app.clearPendingFocus();
                }
                break;
            default:
                this.app.layoutManager.scrollToPositionSticky(this.app.itemsView, this.index);
                break;
        }
    }
}
