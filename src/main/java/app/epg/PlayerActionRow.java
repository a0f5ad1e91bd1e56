package app.epg;

import android.view.View;

/**
 * A d-pad key mapping row of the remote-control screen as RemoteControlKeyListener moves focus to
 * it: rowView is the row's focusable label. RowBinding is this row.
 */
public class PlayerActionRow {
    public View rowView;
}
