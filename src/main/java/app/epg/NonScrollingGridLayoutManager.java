package app.epg;

import androidx.recyclerview.widget.GridLayoutManager;

public final class NonScrollingGridLayoutManager extends GridLayoutManager {
    public NonScrollingGridLayoutManager(int spanCount) {
        super(spanCount);
    }

    /**
     * Always returns false; everything else comes from GridLayoutManager.
     */
    @Override
    public final boolean T0() {
        return false;
    }

}
