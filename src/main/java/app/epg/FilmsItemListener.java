/*
 * Turns an index reported for a section row into opening that item. The item is read from the
 * section's data; if it is non-null, it goes to openEntity of the FilmsActivity held as the
 * adapter's typed callback target. A null item does nothing.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsItemListener implements IndexListener, EmptyCallback {
    public final SectionViewHolder host;

    public FilmsItemListener(SectionViewHolder host) {
        this.host = host;
    }

    /**
     * The PagingState argument is not stored; both constructors keep only the host.
     */
    public FilmsItemListener(SectionViewHolder host, PagingState event) {
        this.host = host;
    }

    @Override
    public void onIndexChanged(int index) {
        SectionViewHolder section = host;
        Object item = section.sectionData.getItem(index);
        if (item != null) {
            TypedDelegate delegate = section.adapter.typedCallback;
            delegate.getClass();
            DecelerateInterpolator interpolator = FilmsActivity.DECELERATE;
            ((FilmsActivity) delegate.target).openEntity(item);
        }
    }
}
