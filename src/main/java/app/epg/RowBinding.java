package app.epg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.EnumMap;

import app.remote.DpadKey;
import app.remote.PlayerAction;

/**
 * One row: its host, label text, container and the views added per
 * {@link DpadKey}.
 */
public final class RowBinding extends PlayerActionRow {
    public final PlayerAction host;
    public final TextView label;
    public final LinearLayout container;
    /**
     * At most one view per key. EnumMap keeps keys in declaration order.
     */
    public final EnumMap<DpadKey, View> viewsByType = new EnumMap<>(DpadKey.class);

    /** Last view selected inside this row. */
    public View selectedView;

    public boolean collapsed;

    public RowBinding(PlayerAction host, TextView label, LinearLayout container) {
        this.host = host;
        this.label = label;
        this.rowView = label;
        this.container = container;
        this.collapsed = false;
    }

    /** Returns the selected view, or else the first view present in key order. */
    public final View getFirstView() {
        View selected = selectedView;
        if (selected != null) {
            return selected;
        }
        // values() runs in declaration order, so the earliest declared key holding a view wins.
        // Null when nothing is selected and the row has no views.
        for (DpadKey key : DpadKey.values()) {
            View v = viewsByType.get(key);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
