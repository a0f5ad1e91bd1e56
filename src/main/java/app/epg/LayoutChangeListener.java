/*
 * Layout-change callback whose behaviour depends on the variant number and the target it is given.
 * Only variant 0 acts. It treats the target as a ProfileSelectionActivity and, on each layout
 * change, recomputes equal left and right padding for the profiles list. The row of profile items
 * therefore stays centred as the item count or list width changes. Other variants ignore layout
 * changes.
 */
package app.epg;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;


import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ProfileSelectionActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int variant;
    public final KeyEvent.Callback target;

    public LayoutChangeListener(KeyEvent.Callback callback, int i) {
        this.variant = i;
        this.target = callback;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // For variant 0 the target must be a ProfileSelectionActivity, or the cast throws.
        switch (this.variant) {
            case 0:
                // Centres the profile row by padding both sides with the unused width
                ProfileSelectionActivity profileSelectionActivity = (ProfileSelectionActivity) this.target;
                int itemCount = profileSelectionActivity.profileAdapter.getItemCount();
                int dimensionPixelSize = profileSelectionActivity.getResources().getDimensionPixelSize(R.dimen.profile_item_width);
                // Content width is the item widths plus the gaps between them; the max keeps the
                // gap total at 0 when there are no items.
                int contentWidth = Math.max(0, (itemCount - 1) * profileSelectionActivity.getResources().getDimensionPixelSize(R.dimen.profile_item_spacing)) + (itemCount * dimensionPixelSize);
                // With 3 items of 200 px and 20 px gaps, content is 640 px, so a 1000 px list gets
                // 180 px on each side; a list narrower than its content gets 0.
                int sidePadding = Math.max(0, (profileSelectionActivity.profilesRecycler.getWidth() - contentWidth) / 2);
                profileSelectionActivity.profilesRecycler.setPadding(sidePadding, 0, sidePadding, 0);
                break;
        }
    }
}
