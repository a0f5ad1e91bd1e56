/*
 * Makes search results of view types 2 and 3 span every column of the grid, while other positions
 * take one column. When the activity has no results adapter yet, each position gets one column.
 */
package app.epg;

import androidx.recyclerview.widget.GridLayoutManager;

import com.albevo.wave_iptv.GlobalSearchActivity;

public final class GlobalSearchSpanLookup extends GridLayoutManager.SpanSizeLookup {
    public final NonScrollingGridLayoutManager config;
    public final GlobalSearchActivity activity;

    public GlobalSearchSpanLookup(GlobalSearchActivity globalSearchActivity, NonScrollingGridLayoutManager nonScrollingGridLayoutManager) {
        this.activity = globalSearchActivity;
        this.config = nonScrollingGridLayoutManager;
    }

    @Override // androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
    public final int getSpanSize(int i) {
        int itemViewType;
        EpgLoader globalSearchAdapter = this.activity.resultsAdapter;
        if (globalSearchAdapter != null && ((itemViewType = globalSearchAdapter.getItemViewType(i)) == 2 || itemViewType == 3)) {
            // Example: with a span count of 4, a type 2 or 3 row takes all 4 columns.
            return this.config.getSpanCount();
        }
        return 1;
    }
}
