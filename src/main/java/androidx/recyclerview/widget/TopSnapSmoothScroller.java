package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Smooth scroller of a list, chosen by kind. Kind 1 brings the target item to the top of the list
 * (top-snapping layout managers); owner is the layout manager it scrolls.
 */
public final class TopSnapSmoothScroller extends LinearSmoothScroller {
    public final RecyclerView.LayoutManager owner;
    public final int kind;

    public TopSnapSmoothScroller(RecyclerView.LayoutManager owner, Context context, int kind) {
        super(context);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
