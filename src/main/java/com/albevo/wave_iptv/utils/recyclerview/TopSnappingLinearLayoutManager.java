package com.albevo.wave_iptv.utils.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.TopSnapSmoothScroller;

/**
 * A LinearLayoutManager that scrolls a requested child just far enough to make it
 * fully visible: a child cut off at the top is aligned with the top padding, a
 * child cut off at the bottom is aligned with the bottom padding.
 */
public class TopSnappingLinearLayoutManager extends LinearLayoutManager {

    public TopSnappingLinearLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    // ----------------------------------------------------------------
    //  Core snap logic (shared by both requestChildRectangleOnScreen forms)
    // ----------------------------------------------------------------

    public final boolean snapViewToTop(RecyclerView parent, View child, boolean immediate) {
        // Guard: reject views with no valid adapter position
        int adapterPosition = getPosition(child);
        // A child without an adapter position is left to the default handling.
        if (adapterPosition == RecyclerView.NO_POSITION) return false;

        final int paddingTop    = parent.getPaddingTop();
        final int parentBottom  = parent.getHeight() - parent.getPaddingBottom();
        final int childTop      = child.getTop();
        final int childBottom   = child.getBottom();

        int delta;
        // A child taller than the visible area and cut off at both ends is aligned by its top,
        // since that check comes first.
        if (childTop < paddingTop) {
            // Child starts above the visible top — align it with the top edge
            delta = childTop - paddingTop;          // negative → scroll up
        } else if (childBottom > parentBottom) {
            // Child ends below the visible bottom — align it with the bottom edge
            delta = childBottom - parentBottom;     // positive → scroll down
        } else {
            // Already fully visible — nothing to do
            return false;
        }

        // Shifts of 1 px or less are ignored. Example: top padding 20 and a child top of -30 give
        // -50, which brings the child's top to 20.
        if (Math.abs(delta) <= 1) return false;

        if (immediate) {
            parent.scrollBy(0, delta);
        } else {
            // Smooth path: scroll to the child's adapter position with a smooth scroller
            if (adapterPosition == RecyclerView.NO_POSITION) {
                parent.smoothScrollBy(0, delta);
            } else {
                // This path scrolls to the adapter position rather than by delta, so the smooth
                // scroller decides the final offset, not the alignment computed above.
                LinearSmoothScroller smoothScroller = new TopSnapSmoothScroller(this, parent.getContext(), 1);
                smoothScroller.setTargetPosition(adapterPosition);
                startSmoothScroll(smoothScroller);
            }
        }
        // True tells the caller the request was handled. False passes it on to the default
        // handling.
        return true;
    }

    // ----------------------------------------------------------------
    //  requestChildRectangleOnScreen() — snaps the child, else falls back to requestChildRectangleOnScreen()
    // ----------------------------------------------------------------

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        // The five-argument form is overridden below and runs the same snap check again before the default handling.
        if (snapViewToTop(parent, child, immediate)) return true;
        return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
    }

    // ----------------------------------------------------------------
    //  requestChildRectangleOnScreen() — snaps the child, else falls back to the default handling
    // ----------------------------------------------------------------

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        if (snapViewToTop(parent, child, immediate)) return true;
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }

    // ----------------------------------------------------------------
    //  smoothScrollToPosition() — smooth scroll to a position with the custom scroller
    // ----------------------------------------------------------------

    @Override
    public final void smoothScrollToPosition(RecyclerView parent, RecyclerView.State state, int position) {
        // Uses the same smooth scroller setup as the snap path in snapViewToTop.
        LinearSmoothScroller smoothScroller = new TopSnapSmoothScroller(this, parent.getContext(), 1);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
