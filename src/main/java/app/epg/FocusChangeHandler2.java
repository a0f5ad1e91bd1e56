/*
 * Focus listener for a SectionViewHolder. When its view gains focus, it posts a
 * PositionRestoreTask to the holder's itemsView, using task variant 1 for kind 0 and variant 2 for
 * any other kind; losing focus does nothing.
 */
package app.epg;

import android.view.View;

public final class FocusChangeHandler2 implements View.OnFocusChangeListener {
    public final int kind;
    public final SectionViewHolder owner;

    public FocusChangeHandler2(SectionViewHolder sectionViewHolder, int i) {
        this.kind = i;
        this.owner = sectionViewHolder;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        switch (this.kind) {
            case 0:
                SectionViewHolder sectionViewHolder = this.owner;
                sectionViewHolder.getClass();
                if (z) {
                    PositionRestoreTask positionRestoreTask = new PositionRestoreTask(sectionViewHolder, 1);
                    // Posting queues the task on the view's message queue, so it runs after the
                    // current focus change has been dispatched rather than inside it.
                    sectionViewHolder.itemsView.post(positionRestoreTask);
                    return;
                }
                return;
            default:
                SectionViewHolder sectionViewHolder2 = this.owner;
                sectionViewHolder2.getClass();
                if (z) {
                    PositionRestoreTask positionRestoreTask2 = new PositionRestoreTask(sectionViewHolder2, 2);
                    sectionViewHolder2.itemsView.post(positionRestoreTask2);
                    return;
                }
                return;
        }
    }
}
