package app.epg;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller whose scroll and deceleration steps both take spanCount milliseconds, whatever
 * the distance, and which snaps the target to the start.
 */
public final class SpanLayoutManager extends LinearSmoothScroller {
    public final int spanCount;

    public SpanLayoutManager(int spanCount, Context context) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    public final int calculateTimeForDeceleration(int position) {
        return this.spanCount;
    }

	@Override
	public final int calculateTimeForScrolling(int position) {
		return spanCount;
	}

	@Override
    public final int getVerticalSnapPreference() {
        return -1;
    }
}
