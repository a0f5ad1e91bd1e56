/*
 * Holds views keyed by ColorButton value, plus a title, a container and a selection flag, for an
 * EpgAction host. findFirstView returns cachedView when it is set. Otherwise it returns the view
 * of the first ColorButton, in declaration order, that has one, or null when none do.
 */
package app.epg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.remote.ColorButton;
import app.remote.EpgAction;

import java.util.EnumMap;

public final class ViewSlots {
    public final EnumMap viewsByType = new EnumMap<>(ColorButton.class);
    public final EpgAction host;
    public final TextView title;
    public final LinearLayout container;
    public boolean selected;
    public View cachedView;

    public ViewSlots(EpgAction host, TextView title, LinearLayout container) {
        this.host = host;
        this.title = title;
        this.container = container;
        this.selected = false;
    }

    public final View findFirstView() {
        View cached = this.cachedView;
        if (cached != null) {
            return cached;
        }
        for (ColorButton colorButton : ColorButton.values()) {
            View view = (View) this.viewsByType.get(colorButton);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
