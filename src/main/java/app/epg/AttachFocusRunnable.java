package app.epg;

/**
 * Posted by ChildAttachListener when the item a section row waited for is attached. Kind 0: the
 * pending section/item pair is selected and its inner item focused; any other kind: the item at
 * the attached position is selected and focused.
 */
public final class AttachFocusRunnable implements Runnable {
    public final ChildAttachListener listener;
    public final int position;
    public final int kind;

    public AttachFocusRunnable(ChildAttachListener listener, int position, int kind) {
        this.listener = listener;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        SectionViewHolder holder = listener.section;
        if (kind == 0) {
            // The pair may have been served or replaced while this was queued.
            if (holder.pendingItemIndex == -1 || holder.pendingSectionPosition != position) return;
            holder.applySelection(position, holder.pendingItemIndex);
            return;
        }
        holder.applySelection(position, -1);
    }
}
