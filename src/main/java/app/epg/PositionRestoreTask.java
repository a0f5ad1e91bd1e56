/*
 * Reapplies a selection on a SectionViewHolder by reading its pending and selected positions and
 * calling applySelection. Modes other than 0 reapply selectedPosition unless a pending item index
 * is set; mode 0 prefers a pending section and item pair, then a pending item position, then
 * selectedPosition clamped into the item list.
 */
package app.epg;

public final class PositionRestoreTask implements Runnable {
    public final int mode;
    public final SectionViewHolder holder;

    public PositionRestoreTask(SectionViewHolder sectionViewHolder, int mode) {
        this.mode = mode;
        this.holder = sectionViewHolder;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        SectionViewHolder sectionViewHolder = this.holder;
        switch (mode) {
            default: {
                // -1 in pendingItemIndex means no item restore is waiting; while one is set,
                // nothing is applied here.
                if (sectionViewHolder.pendingItemIndex != -1) return;
                sectionViewHolder.applySelection(sectionViewHolder.selectedPosition, -1);
                return;
            }
            case 1: {
                if (sectionViewHolder.pendingItemIndex != -1) return;
                sectionViewHolder.applySelection(sectionViewHolder.selectedPosition, -1);
                return;
            }
            case 0: {
                if (sectionViewHolder.sectionData == null) return;
                // The pending pair is applied only when pendingSectionPosition is set and inside
                // sectionData.items; otherwise nothing is applied and the pending values stay as
                // they are.
                if (sectionViewHolder.pendingItemIndex != -1) {
                    if (sectionViewHolder.pendingSectionPosition != -1 && sectionViewHolder.pendingSectionPosition < sectionViewHolder.sectionData.items.size()) {
                        sectionViewHolder.applySelection(sectionViewHolder.pendingSectionPosition, sectionViewHolder.pendingItemIndex);
                    }
                    return;
                }
                if (sectionViewHolder.pendingItemPosition != -1) {
                    if (sectionViewHolder.pendingItemPosition < sectionViewHolder.sectionData.items.size()) {
                        sectionViewHolder.applySelection(sectionViewHolder.pendingItemPosition, -1);
                        return;
                    }
                    // A pending position past the end, while the selected section is not loading,
                    // is given up: the pending state is cleared and the last item selected, so 10
                    // items and pending 14 selects index 9; while loading, control falls through
                    // below without clearing it.
                    if (sectionViewHolder.selectedSection == null || !sectionViewHolder.selectedSection.loading) {
                        sectionViewHolder.awaitingFocus = false;
                        sectionViewHolder.pendingItemPosition = -1;
                        sectionViewHolder.applySelection(Math.max(0, sectionViewHolder.sectionData.items.size() - 1), -1);
                        return;
                    }
                }
                // Clamps into 0..size-1: selectedPosition 7 with 4 items gives 3, and with no
                // items size-1 is -1, which Math.max raises to 0.
                sectionViewHolder.applySelection(Math.max(0, Math.min(sectionViewHolder.selectedPosition, sectionViewHolder.sectionData.items.size() - 1)), -1);
            }
        }
    }
}
