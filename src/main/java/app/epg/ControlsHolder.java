/*
 * Holds the views and state of one expandable panel row: the action it stands for, its label, its
 * container, a map of views keyed by color button type, and an expanded flag that starts false.
 */
package app.epg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.remote.ColorButton;
import app.remote.PanelAction;

import java.util.EnumMap;

public final class ControlsHolder extends PanelActionRow {
    public final LinearLayout container;
    public boolean expanded;
    public final TextView label;
    public final PanelAction state;
    public View view;
    public final EnumMap viewsByType = new EnumMap(ColorButton.class);

    public ControlsHolder(PanelAction panelAction, TextView label, LinearLayout container) {
        this.state = panelAction;
        this.label = label;
        // The label also serves as the inherited row view.
        this.rowView = label;
        this.container = container;
        this.expanded = false;
    }
}
