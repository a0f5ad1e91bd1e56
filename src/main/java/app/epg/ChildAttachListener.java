/*
 * Keeps keyboard focus stable in a section's list as child views attach and detach. A detaching
 * view drops its focus. An attaching view is matched by adapter position against the section's
 * pending section and item targets, and a focus runnable is posted on the items view for the first
 * match.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ChildAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
    public final SectionViewHolder section;

    public ChildAttachListener(SectionViewHolder sectionViewHolder) {
        this.section = sectionViewHolder;
    }

    @Override
    public final void onChildViewDetachedFromWindow(View view) {
        // Focus is cleared before the view leaves the window, so a detached child does not keep
        // it.
        if (view.hasFocus()) {
            view.clearFocus();
        }
    }

    @Override
    public final void onChildViewAttachedToWindow(View view) {
        SectionViewHolder sectionViewHolder = this.section;
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getAbsoluteAdapterPosition();
        // -1 is RecyclerView.NO_POSITION; views without an adapter position are ignored.
        if (position == -1) {
            return;
        }
        int i = sectionViewHolder.pendingItemPosition;
        // The pending item request is cleared once its row attaches, or when none was pending. The
        // old value stays in i for the check further down.
        if (i == -1 || i == position) {
            sectionViewHolder.awaitingFocus = false;
            sectionViewHolder.pendingItemPosition = -1;
        }
        View view2 = sectionViewHolder.itemsView;
        // A pending section target is checked before a pending item target. Each posts
        // AttachFocusRunnable with mode 0 or 1 respectively and ends the method.
        if (sectionViewHolder.pendingItemIndex != -1 && position == sectionViewHolder.pendingSectionPosition) {
            view2.post(new AttachFocusRunnable(this, position, 0));
            return;
        }
        int i2 = i;
        if (i2 != -1 && position == i2) {
            view2.post(new AttachFocusRunnable(this, position, 1));
            return;
        }
        if (!view2.hasFocus()) {
            return;
        }
        // Re-focus the selected item when it is re-attached while the list holds focus
        if (position == sectionViewHolder.selectedPosition && !view.hasFocus()) {
            view.post(new ViewActionRunnable3(view, 4));
        }
    }
}
