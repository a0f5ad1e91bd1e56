/*
 * Steers focus-driven scrolling of a horizontal RecyclerView so that a focused child's centre
 * lands at anchorRatio of the padded viewport width. Both requestChildRectangleOnScreen overloads
 * try scrollChildToCenter first and fall back to the standard LinearLayoutManager behaviour when
 * it declines. alignChildToCenter runs the same calculation as an immediate scroll.
 * scrollToPositionSticky follows a normal scrollToPosition with a posted StickyScrollTask.
 * Vertical layouts, children within edgeItemCount of either end, and children at least as wide as
 * the viewport are left to the default handling.
 */
package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StickyScrollTask;

/**
 * LinearLayoutManager that keeps a child of a horizontal list anchored at a fixed
 * fraction of the viewport width, except for items near either end of the list.
 */
public class StickyLinearLayoutManager extends LinearLayoutManager {

	private static final String TAG = "StickyLinearLayoutMgr";

	public boolean stickyEnabled;
	public float anchorRatio;
	public int edgeItemCount;

	/**
	 * This constructor leaves the fields at their Java defaults (stickyEnabled false, anchorRatio
	 * 0, edgeItemCount 0), so the sticky methods do nothing until the fields are set.
	 */
	public StickyLinearLayoutManager(int orientation) {
		super(null, orientation, false);
	}

	/**
	 * The XML constructor turns sticky mode on, with the anchor one third of the way in from the
	 * left and three edge items at each end.
	 */
	public StickyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		stickyEnabled = true;
		edgeItemCount = 3;
		anchorRatio = 0.33f;
	}

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child,
                                                 Rect rect, boolean immediate,
                                                 boolean focusedChildVisible) {
        if (scrollChildToCenter(parent, child, immediate)) {
            return true;
        }
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child,
                                                 Rect rect, boolean immediate) {
        if (scrollChildToCenter(parent, child, immediate)) {
            return true;
        }
        // When no sticky scroll starts, delegating to the five-argument overload with
        // focusedChildVisible false ends in the superclass behaviour.
        return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
    }

    /**
     * Scrolls to the given adapter position and, when sticky mode is on, posts a follow-up step.
     */
    public void scrollToPositionSticky(RecyclerView rv, int position) {
        if (!stickyEnabled) {
            scrollToPosition(position);
            return;
        }
        
        // Use standard scroll first
        scrollToPosition(position);
        
        // Posted so it runs after this scroll request
        rv.post(new StickyScrollTask(this, rv, position));
    }

    /**
     * Returns true only when it has started a scroll; false hands the request back to the default
     * handling. The value 0 for getOrientation is LinearLayoutManager.HORIZONTAL.
     */
    public boolean scrollChildToCenter(RecyclerView rv, View child, boolean immediate) {
        if (!stickyEnabled) return false;

        // Only for horizontal layouts
        if (getOrientation() != 0) return false;

        int position = getPosition(child);
        if (position == RecyclerView.NO_POSITION) return false;

        final int itemCount = getItemCount();
        if (itemCount == 0) return false;

        // With 10 items and edgeItemCount 3, positions 0 to 2 and 7 to 9 count as near an edge, so
        // only positions 3 to 6 are anchored.
        boolean nearStart = position < edgeItemCount;
        boolean nearEnd = position >= Math.max(itemCount - edgeItemCount, 0);
        if (nearStart || nearEnd) {
            return false;
        }

        int viewportWidth = rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
        if (viewportWidth <= 0) {
            return false;
        }

        int childWidth = child.getWidth();
        if (childWidth <= 0) {
            // A child that has not been laid out yet reports width 0, so it is measured with the
            // viewport width and the list height as upper bounds.
            child.measure(
                View.MeasureSpec.makeMeasureSpec(viewportWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.AT_MOST));
            childWidth = child.getMeasuredWidth();
        }
        if (childWidth <= 0 || childWidth >= viewportWidth) {
            return false;
        }

        // Example: a list 1080 wide with 40 px padding on each side has a viewport of 1000, so
        // anchorX = 40 + round(330) = 370. A 200 px child then targets left 270, and a child at
        // left 500 gives delta 230; scrollBy moves the content left by that amount.
        int anchorX = rv.getPaddingLeft() + Math.round(viewportWidth * anchorRatio);
        int targetLeft = anchorX - (childWidth / 2);

        int delta = child.getLeft() - targetLeft;
        // An offset of two pixels or less counts as aligned, so near-aligned focus changes do not
        // cause tiny scrolls.
        if (Math.abs(delta) <= 2) {
            return false;
        }

        Log.d(TAG, "Sticky scroll: position=" + position + ", dx=" + delta + ", immediate=" + immediate);

        // The immediate flag from the focus request chooses between a jump and an animated scroll.
        if (immediate) {
            rv.scrollBy(delta, 0);
        } else {
            rv.smoothScrollBy(delta, 0);
        }

        return true;
    }
    
    /**
     * Align a single child view to the sticky anchor of the RecyclerView.
     */
    public void alignChildToCenter(RecyclerView rv, View child) {
        if (!stickyEnabled) return;

        // Only for horizontal layouts
        if (getOrientation() != 0) return;
        
        int position = getPosition(child);
        if (position == RecyclerView.NO_POSITION) return;
        
        int itemCount = getItemCount();
        if (itemCount == 0) return;
        
        boolean nearStart = position < edgeItemCount;
        // The same edge test as in scrollChildToCenter, written as a conditional expression.
        boolean nearEnd = position < Math.max(itemCount - edgeItemCount, 0) ? false : true;
        if (nearStart || nearEnd) {
            return;
        }

        // Calculate available width (accounting for padding)
        int viewportWidth = rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
        if (viewportWidth <= 0) return;

        // Get child width
        int childWidth = child.getWidth();
        if (childWidth <= 0 || childWidth >= viewportWidth) return;

        // Calculate where the child should be positioned (anchored)
        int anchorX = rv.getPaddingLeft() + (int) Math.round(viewportWidth * anchorRatio);
        int targetLeft = anchorX - (childWidth / 2);

        int delta = child.getLeft() - targetLeft;
        if (Math.abs(delta) <= 2) return;

        // Positive delta moves the content left, bringing the child's left edge to targetLeft.
        rv.scrollBy(delta, 0);
    }



}
