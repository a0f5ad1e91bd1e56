package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

/**
 * Gives the guide grid its focus back after focus wandered onto the side menu (posted 300 ms later
 * by FocusChangeListener2). Nothing happens when the fragment has left, the grid is no longer the
 * shown mode, the fragment is busy, or focus is already inside the grid.
 */
public final class RecyclerFocusRunnable implements Runnable {
    public final EpgFragment fragment;
    public final RecyclerView recyclerView;

    public RecyclerFocusRunnable(EpgFragment fragment, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        if (!fragment.isAdded() || fragment.viewMode != ViewMode.GRID || fragment.isBusy) {
            return;
        }
        if (recyclerView.hasFocus()) {
            return;
        }
        // The first laid-out row takes focus; an empty grid takes it itself.
        View first = recyclerView.getChildCount() > 0 ? recyclerView.getChildAt(0) : null;
        if (first == null || !first.requestFocus()) {
            recyclerView.requestFocus();
        }
    }
}
