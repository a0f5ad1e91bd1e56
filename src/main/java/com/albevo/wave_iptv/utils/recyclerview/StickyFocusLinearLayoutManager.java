/*
 * Keeps a focused child of a vertical list at a set fraction (the anchor) of the padded height by
 * scrolling the list by the offset between the child's top and the anchored top. Both
 * requestChildRectangleOnScreen forms send focus requests through scrollToCenterIfNeeded and fall
 * back to the default minimal scroll when it declines. centerChildNow does the same check without
 * measuring and always jumps, and scrollToPositionCentered jumps to a position before queuing the
 * centering. Items within edgeItemCount of either end are never centered, and the public fields
 * are read on every call.
 */
package com.albevo.wave_iptv.utils.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import scroll.CenterPositionRunnable;

/**
 * A LinearLayoutManager that keeps the focused item at an anchor point of the
 * visible area (by default its vertical center), except for items near the
 * start or end of the list.
 */
public class StickyFocusLinearLayoutManager extends LinearLayoutManager {

    /**
     * When false, both centering methods do nothing and scrollToPositionCentered falls back to a
     * plain scrollToPosition.
     */
    public boolean stickyEnabled = true;
    /**
     * With 4 and 20 items, positions 0-3 and 16-19 keep default scrolling. Assigning this field
     * directly skips the clamp in setEdgeItemCount.
     */
    public int edgeItemCount = 4;
    /**
     * Fraction of the padded height where the child's center should sit: 0.5 is the middle, 0 the
     * top padding edge, 1 the bottom.
     */
    public float anchorRatio = 0.5f;

    public StickyFocusLinearLayoutManager() {
        // Vertical and not reversed; the context argument is null.
        super(null, VERTICAL, false);
    }

    /**
     * Immediately scrolls an already laid out child to the anchor point.
     */
    public final void centerChildNow(RecyclerView parent, View child) {
        if (!stickyEnabled || getOrientation() != VERTICAL) {
            return;
        }

        int childAdapterPosition = getPosition(child);
        if (childAdapterPosition == RecyclerView.NO_POSITION) {
            return;
        }

        int itemCount = getItemCount();
        if (itemCount == 0) {
            return;
        }

        boolean nearStart = childAdapterPosition < edgeItemCount;
        // Math.max keeps short lists sane: with 3 items and 4 edge items the bound is max(-1, 0) =
        // 0, so every position counts as near the end.
        boolean nearEnd = childAdapterPosition >= Math.max(itemCount - edgeItemCount, 0);
        if (nearStart || nearEnd) {
            return;
        }

        int availableHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
        if (availableHeight <= 0) {
            return;
        }

        int childHeight = child.getHeight();
        // A child as tall as the space or taller cannot be centered; one not yet laid out has
        // height 0 and is skipped here rather than measured.
        if (childHeight <= 0 || childHeight >= availableHeight) {
            return;
        }

        int paddingTop = parent.getPaddingTop();
        // Example: height 1000, padding 20 and 20, so 960 available; ratio 0.5 gives 480, a 100 px
        // child gives 20 + 480 - 50 = 450. With its top at 700, delta is 250 and scrollBy(0, 250)
        // moves it up to 450.
        int desiredTop = paddingTop + Math.round(availableHeight * anchorRatio) - (childHeight / 2);
        int delta = child.getTop() - desiredTop;

        // A 2 px tolerance stops repeated focus requests from making tiny jitter scrolls.
        if (Math.abs(delta) <= 2) {
            return;
        }

        parent.scrollBy(0, delta);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        // The five-argument form is overridden below, so on a false result the same check runs again there before the
        // default handling.
        if (scrollToCenterIfNeeded(parent, child, immediate)) {
            return true;
        }
        return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        if (scrollToCenterIfNeeded(parent, child, immediate)) {
            return true;
        }
        // Reached for edge items, disabled stickiness, horizontal orientation or a child already
        // at the anchor, so those get the default minimal scroll.
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }

    /**
     * Returns true only when it started a scroll; false tells the callers above to use the default
     * handling.
     */
    public final boolean scrollToCenterIfNeeded(RecyclerView parent, View child, boolean immediate) {
        if (!stickyEnabled || getOrientation() != VERTICAL) {
            return false;
        }

        int childAdapterPosition = getPosition(child);
        if (childAdapterPosition == RecyclerView.NO_POSITION) {
            return false;
        }

        int itemCount = getItemCount();
        if (itemCount == 0) {
            return false;
        }

        boolean nearStart = childAdapterPosition < edgeItemCount;
        boolean nearEnd = childAdapterPosition >= Math.max(itemCount - edgeItemCount, 0);
        if (nearStart || nearEnd) {
            return false;
        }

        int parentHeight = parent.getHeight();
        int paddingTop = parent.getPaddingTop();
        int paddingBottom = parent.getPaddingBottom();
        int availableHeight = parentHeight - paddingTop - paddingBottom;
        if (availableHeight <= 0) {
            return false;
        }

        int childHeight = child.getHeight();
        if (childHeight <= 0) {
            // A child with no height yet is measured AT_MOST the parent's width and the available
            // height, and its measured height stands in for the laid out one.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST);
            child.measure(widthSpec, heightSpec);
            childHeight = child.getMeasuredHeight();
        }

        if (childHeight <= 0 || childHeight >= availableHeight) {
            return false;
        }

        int desiredTop = paddingTop + Math.round(availableHeight * anchorRatio) - (childHeight / 2);
        int childTop = child.getTop();
        int delta = childTop - desiredTop;

        if (Math.abs(delta) <= 2) {
            return false;
        }

        // Immediate requests jump at once, while others animate with smoothScrollBy.
        if (immediate) {
            parent.scrollBy(0, delta);
        } else {
            parent.smoothScrollBy(0, delta);
        }
        return true;
    }

    public final void scrollToPositionCentered(RecyclerView parent, int position) {
        if (!stickyEnabled) {
            scrollToPosition(position);
            return;
        }

        scrollToPosition(position);
        // The child for the position may not exist until the scroll above is laid out, so
        // centering is posted to the parent's queue to run later.
        parent.post(new CenterPositionRunnable(this, parent, position));
    }

    public final void setEdgeItemCount(int edgeItemCount) {
        // Negative counts become 0, which disables the edge exemption: nearStart is then never
        // true and nearEnd needs position >= itemCount.
        this.edgeItemCount = Math.max(0, edgeItemCount);
    }

    public final void setAnchorRatio(float anchorRatio) {
        // Clamped into [0, 1], so 1.5 becomes 1 and -0.2 becomes 0.
        this.anchorRatio = Math.max(0f, Math.min(1f, anchorRatio));
    }
}
