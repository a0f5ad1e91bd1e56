package app.epg;

import android.view.View;

/**
 * A colour-button mapping row of the remote-control screen as RemoteControlKeyListener moves focus
 * to it: rowView is the row's focusable label. ControlsHolder is this row.
 */
public class PanelActionRow {
    public View rowView;
}
