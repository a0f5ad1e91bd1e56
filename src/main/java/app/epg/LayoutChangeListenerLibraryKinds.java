package app.epg;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import app.widget.LayoutDirectionHelper;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ProfileSelectionActivity;

/**
 * Second declaration of app.epg.LayoutChangeListener holding the library variant R8 merged into
 * it: appcompat SearchView's own layout listener that sizes and offsets its suggestion dropdown
 * from package-private views. SearchView registers it itself; no app code creates this variant.
 * It stays out of the build; LayoutChangeListener.java (variant 0) is the copy that is compiled.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int variant;
    public final KeyEvent.Callback target;

    public LayoutChangeListener(KeyEvent.Callback callback, int i) {
        this.variant = i;
        this.target = callback;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (this.variant) {
            default:
                SearchView searchView = (SearchView) this.target;
                View view2 = searchView.A;
                // Skips the pass while A has not been laid out to a real width yet, so the
                // dropdown is never sized from 0 or 1.
                if (view2.getWidth() > 1) {
                    Resources resources = searchView.getContext().getResources();
                    int paddingLeft = searchView.u.getPaddingLeft();
                    Rect rect = new Rect();
                    boolean isRtl = LayoutDirectionHelper.isLayoutRtl(searchView);
                    int dimensionPixelSize2 = 0;
                    // The extra icon width is added only when Q is set and otherwise stays 0.
                    if (searchView.Q) {
                        int dimensionPixelSize3 = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width);
                        int dimensionPixelSize4 = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left);
                        dimensionPixelSize2 = dimensionPixelSize3 + dimensionPixelSize4;
                    }
                    AutoCompleteTextView autoCompleteTextView = searchView.s;
                    autoCompleteTextView.getDropDownBackground().getPadding(rect);
                    // In RTL the offset only cancels the background's left padding. In LTR it also
                    // shifts by the left padding of u minus the icon space.
                    autoCompleteTextView.setDropDownHorizontalOffset(isRtl ? -rect.left : paddingLeft - (rect.left + dimensionPixelSize2));
                    autoCompleteTextView.setDropDownWidth((view2.getWidth() + rect.left) + rect.right + dimensionPixelSize2 - paddingLeft);
                }
                break;
        }
    }
}