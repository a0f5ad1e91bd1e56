/*
 * When a RecyclerView's scroll state becomes 0 (SCROLL_STATE_IDLE), posts a FocusRunnable in mode
 * 7 to run later on that view's queue.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FocusRunnable;

public final class ScrollIdleListener extends RecyclerView.OnScrollListener {
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == 0) {
            recyclerView.post(new FocusRunnable(recyclerView, 7));
        }
    }
}
