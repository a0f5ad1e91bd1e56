/*
 * Centers the RecyclerView child at a given adapter position using the sticky layout manager's
 * alignChildToCenter. A first attempt that finds no view for the position posts one retry to the
 * RecyclerView's message queue. The retry does nothing if the view is still missing.
 */
package app.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

public final class StickyScrollTask implements Runnable {
    public final StickyLinearLayoutManager layoutManager;
    public final int position;
    public final RecyclerView recyclerView;
    // 0: first attempt, retries once if the view is not laid out yet; 1: the retry.
    public final int mode;

    /**
     * Argument order selects the mode: putting position before the RecyclerView builds the retry.
     */
    public StickyScrollTask(StickyLinearLayoutManager layoutManager, int position, RecyclerView recyclerView) {
        this.mode = 1;
        this.layoutManager = layoutManager;
        this.position = position;
        this.recyclerView = recyclerView;
    }

    /**
     * Putting the RecyclerView before position builds the first attempt.
     */
    public StickyScrollTask(StickyLinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        this.mode = 0;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                StickyLinearLayoutManager layoutManager = this.layoutManager;
                int position = this.position;
                View targetView = layoutManager.findViewByPosition(position);
                RecyclerView recyclerView = this.recyclerView;
                if (targetView == null) {
                    // findViewByPosition gives null when no child currently shows the position.
                    // Posting runs the lookup again after work already queued on the view, and the
                    // retry uses the other constructor, so it never reposts.
                    recyclerView.post(new StickyScrollTask(layoutManager, position, recyclerView));
                } else {
                    layoutManager.alignChildToCenter(recyclerView, targetView);
                }
                return;
            }
            default: {
                int position = this.position;
                StickyLinearLayoutManager layoutManager = this.layoutManager;
                View targetView = layoutManager.findViewByPosition(position);
                if (targetView != null) {
                    layoutManager.alignChildToCenter(this.recyclerView, targetView);
                }
                return;
            }
        }
    }
}
