/*
 * Waits for a GroupedSectionAdapter to bind the view holder of a given item id, then hands that
 * holder to the callback. While it is not bound yet, the same runnable reposts itself every 40 ms,
 * at most 10 times, which means up to about 400 ms of waiting. The retry count lives in a shared
 * one-element array so it survives reposts. After the last try it gives up and moves focus back to
 * the list.
 */
package app.epg;

public final class FocusRetryRunnable3 implements Runnable {
    public final ItemReadyCallback holder;
    public final int index;
    public final long itemId;
    public final GroupedSectionAdapter owner;
    /**
     * One-element array used as a mutable counter shared between runs of this same runnable
     * object; index is compared with the adapter's requestCounter.
     */
    public final int[] retries;

    public FocusRetryRunnable3(GroupedSectionAdapter groupedSectionAdapter, long itemId, ItemReadyCallback focusMoveCallback, int[] iArr, int i) {
        this.owner = groupedSectionAdapter;
        this.itemId = itemId;
        this.holder = focusMoveCallback;
        this.retries = iArr;
        this.index = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GroupedSectionAdapter groupedSectionAdapter = this.owner;
        long itemId = this.itemId;
        // holdersById holds only holders bound at the moment, so a lookup right after a scroll or
        // data change may return null.
        SectionViewHolder sectionViewHolder = (SectionViewHolder) groupedSectionAdapter.holdersById.get(itemId);
        if (sectionViewHolder != null) {
            this.holder.onItemReady(sectionViewHolder);
            return;
        }
        // Retry until the holder is bound, at most 10 times
        int[] iArr = this.retries;
        if (iArr[0] < 10) {
            iArr[0] = iArr[0] + 1;
            groupedSectionAdapter.recyclerView.postDelayed(this, 40L);
            return;
        }
        // On giving up, focus is put on the RecyclerView itself if nothing inside it has it, so
        // focus is not lost from the list.
        if (!groupedSectionAdapter.recyclerView.hasFocus()) {
            groupedSectionAdapter.recyclerView.requestFocus();
            // lastRequestedId is cleared only when this runnable belongs to the latest request
            // (same id and same counter). A newer pending request is never cancelled by an older
            // one giving up.
            if (groupedSectionAdapter.lastRequestedId == itemId && groupedSectionAdapter.requestCounter == this.index) {
                groupedSectionAdapter.lastRequestedId = -1L;
                return;
            }
            return;
        }
        if (groupedSectionAdapter.lastRequestedId == itemId && groupedSectionAdapter.requestCounter == this.index) {
            groupedSectionAdapter.lastRequestedId = -1L;
        }
    }
}
