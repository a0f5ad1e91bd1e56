/*
 * Shifts a TextView vertically, once, after a view's layout changes, so that it lines up with a
 * reference view measured from an anchor view. The translation is never negative, so the text is
 * never moved above its laid-out top.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import kotlin.ranges.RangesKt;

public final class ViewAlignListener implements View.OnLayoutChangeListener {
    /**
     * The anchor's screen position is the origin from which the reference's offset is measured.
     */
    public final View anchor;
    public final View reference;
    public final TextView target;

    public ViewAlignListener(View view, View view2, TextView textView) {
        this.anchor = view;
        this.reference = view2;
        this.target = textView;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed first so the work runs once, on the first layout change of v; later layouts do
        // not realign the text.
        v.removeOnLayoutChangeListener(this);
        int[] anchorLocation = {0, 0};
        // getLocationOnScreen fills x at index 0 and y at index 1; only y is used.
        this.anchor.getLocationOnScreen(anchorLocation);
        int[] referenceLocation = {0, 0};
        this.reference.getLocationOnScreen(referenceLocation);
        // Example: reference at screen Y 300, anchor at Y 100 and target top 50 give 150 before
        // clamping at 0.
        this.target.setTranslationY(RangesKt.coerceAtLeast((referenceLocation[1] - anchorLocation[1]) - this.target.getTop(), 0));
    }
}
