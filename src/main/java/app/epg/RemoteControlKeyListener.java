/*
 * Key listener for the remote control mapping screen, with behaviour chosen by mode. Mode 0
 * confirms a mapping on a key-down of centre or enter. Other modes confirm the bottom button on
 * those keys. On up, they move focus to the last visible mapping row, falling back to the
 * fragment's default focus view. Returning false leaves a key to the system's normal handling.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

import app.remote.PanelAction;
import app.remote.PlayerAction;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

public final class RemoteControlKeyListener implements View.OnKeyListener {
    public final int mode;
    public final RemoteControlMappingFragment fragment;

    public RemoteControlKeyListener(RemoteControlMappingFragment remoteControlMappingFragment, int i) {
        this.mode = i;
        this.fragment = remoteControlMappingFragment;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        RemoteControlMappingFragment fragment = this.fragment;
        switch (this.mode) {
            case 0:
                // Key-up events and all other keys return false, so only the key-down of centre or
                // enter is consumed.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER)) {
                    fragment.handleMappingConfirm();
                    return true;
                }
                return false;
            default:
                // Only key-down events are handled here; every key-up returns false.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER) {
                    fragment.handleBottomButtonConfirm();
                    return true;
                }
                // Keys other than centre, enter and up, such as down or left, are left unhandled.
                if (i != KeyEvent.KEYCODE_DPAD_UP) {
                    return false;
                }
                View container = fragment.mappingListContainer;
                if (container != null && container.getVisibility() == View.VISIBLE) {
                    // Move focus to the last visible row, panel actions first, then player actions.
                    PanelAction[] panelActions = PanelAction.values();
                    // Scanning from the end of the enum picks the highest-ordinal visible row.
                    // With panel actions A, B and C where C's row is hidden, B gets focus. Actions
                    // with no row in the map are skipped.
                    for (int index = panelActions.length - 1; index >= 0; index--) {
                        PanelActionRow row = (PanelActionRow) fragment.panelActionRows.get(panelActions[index]);
                        if (row != null) {
                            View rowView = row.rowView;
                            if (rowView.getVisibility() == View.VISIBLE) {
                                rowView.requestFocus();
                                return true;
                            }
                        }
                    }
                    // Player action rows are searched only when no panel action row is visible.
                    PlayerAction[] playerActions = PlayerAction.values();
                    for (int index = playerActions.length - 1; index >= 0; index--) {
                        PlayerActionRow row = (PlayerActionRow) fragment.playerActionRows.get(playerActions[index]);
                        if (row != null) {
                            View rowView = row.rowView;
                            if (rowView.getVisibility() == View.VISIBLE) {
                                rowView.requestFocus();
                                return true;
                            }
                        }
                    }
                }
                // This is also reached when the list container is null or hidden. With no default
                // view either, the key is left unhandled.
                View defaultFocusView = fragment.defaultFocusView;
                if (defaultFocusView == null) {
                    return false;
                }
                defaultFocusView.requestFocus();
                return true;
        }
    }
}
