package app.epg;

import android.content.Context;

/**
 * e and f return the same spanCount for every position.
 */
public final class SpanLayoutManager extends androidx.recyclerview.widget.n0_2 {
    public final int spanCount;

    public SpanLayoutManager(int spanCount, Context context) {
        this.spanCount = spanCount;
		super(context);
    }

    @Override
    public final int e(int position) {
        return this.spanCount;
    }

	@Override
	public final int f(int position) {
		return spanCount;
	}

	@Override
    public final int h() {
        return -1;
    }
}
