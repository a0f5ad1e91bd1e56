package app.epg;

/**
 * Applies a selection on the owner; {@code kind} picks the previous index passed
 * along (the pending index, or -1).
 */
public final class NavigateRunnable implements Runnable {

    public final int kind;
    public final ChildAttachListener owner;
    public final int index;

    public NavigateRunnable(ChildAttachListener owner, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                    SectionViewHolder h = owner.section;
                    int index = this.index;
                    // pendingItemIndex is read when run executes, not when the runnable was
                    // created, so any change made in between is what gets passed on.
                    int oldSel = h.pendingItemIndex;
                    h.applySelection(index, oldSel);
                    break;
                }
            default: {
                    owner.section.applySelection(index, -1);
                    break;
                }
        }
    }
}
