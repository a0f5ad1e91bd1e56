/*
 * Toggles a section open or shut on click: visible content becomes GONE with the indicator at 0°,
 * anything else becomes VISIBLE with the indicator turned 180°. All four mode branches run the
 * same code, so mode does not change behavior.
 */
package app.epg;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Expands or collapses a section and turns its arrow indicator.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final LinearLayout content;
    public final View indicator;

    /**
     * Arguments are content, indicator, then mode; every mode value, including ones above 2,
     * behaves alike.
     */
    public ToggleClickListener(LinearLayout view, View view2, int i) {
        this.mode = i;
        this.content = view;
        this.indicator = view2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // 0 is View.VISIBLE and 8 is View.GONE; INVISIBLE content counts as hidden, so a
                // click shows it.
                if (this.content.getVisibility() == 0) {
                    this.content.setVisibility(8);
                    // Rotation is set absolutely, so repeated clicks alternate between 0° and 180°
                    // rather than accumulating.
                    this.indicator.setRotation(0.0f);
                } else {
                    this.content.setVisibility(0);
                    this.indicator.setRotation(180.0f);
                }
                return;
            case 1:
                if (this.content.getVisibility() == 0) {
                    this.content.setVisibility(8);
                    this.indicator.setRotation(0.0f);
                } else {
                    this.content.setVisibility(0);
                    this.indicator.setRotation(180.0f);
                }
                return;
            case 2:
                if (this.content.getVisibility() == 0) {
                    this.content.setVisibility(8);
                    this.indicator.setRotation(0.0f);
                } else {
                    this.content.setVisibility(0);
                    this.indicator.setRotation(180.0f);
                }
                return;
            default:
                if (this.content.getVisibility() == 0) {
                    this.content.setVisibility(8);
                    this.indicator.setRotation(0.0f);
                } else {
                    this.content.setVisibility(0);
                    this.indicator.setRotation(180.0f);
                }
                return;
        }
    }
}
