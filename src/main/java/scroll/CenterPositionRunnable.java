package scroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

/**
 * The centring step that StickyFocusLinearLayoutManager.scrollToPositionCentered posts: once the
 * item at the position has been laid out, it is scrolled to the anchor point. An item that still
 * has no view is left where the plain scroll put it.
 */
public final class CenterPositionRunnable implements Runnable {
    public final StickyFocusLinearLayoutManager layoutManager;
    public final RecyclerView parent;
    public final int position;

    public CenterPositionRunnable(StickyFocusLinearLayoutManager layoutManager, RecyclerView parent, int position) {
        this.layoutManager = layoutManager;
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void run() {
        View child = layoutManager.findViewByPosition(position);
        if (child != null) {
            layoutManager.centerChildNow(parent, child);
        }
    }
}
