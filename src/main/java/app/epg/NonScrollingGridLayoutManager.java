package app.epg;

import androidx.recyclerview.widget.GridLayoutManager;

public final class NonScrollingGridLayoutManager extends GridLayoutManager {
    public NonScrollingGridLayoutManager(int spanCount) {
        // GridLayoutManager does not use the Context it is given.
        super(null, spanCount);
    }

    /**
     * Always returns false; everything else comes from GridLayoutManager.
     */
    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }

}
