/*
 * Handles remote key presses on one row of the remote mapping screen, and kind chooses the row
 * type. Kind 0 pairs a RowBinding with a DpadKey, kind 1 a ViewSlots with a ColorButton, and any
 * other kind a ControlsHolder with a ColorButton. Only ACTION_DOWN events are handled. Center or
 * keycode 66 assigns the mapping through the matching fragment method. DPAD_UP moves focus to the
 * row's label or title view when focusUpAllowed is set. BACK focuses that view and posts a focus
 * runnable 80 ms later. Every other key returns false, so normal handling continues.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.remote.ColorButton;
import app.remote.DpadKey;

/** Lambda fusionnée. */
public final class RemoteKeyListener implements View.OnKeyListener {
    /**
     * Must match the runtime types of holder and mapping, since each branch casts both.
     */
    public final int kind;

    public final RemoteControlMappingFragment fragment;
    public final Object holder;
    public final Enum mapping;
    public final boolean focusUpAllowed;

    public RemoteKeyListener(RemoteControlMappingFragment fragment, Object holder, Enum mapping, boolean focusUpAllowed, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.holder = holder;
        this.mapping = mapping;
        this.focusUpAllowed = focusUpAllowed;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0: {
                RemoteControlMappingFragment f = this.fragment;
                // Key-up events are not consumed, so only the press triggers an action and the
                // release passes on to other handlers.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                RowBinding r = (RowBinding) this.holder;
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == 66) {
                    f.assignKeyAction(r.host, (DpadKey) this.mapping);
                    return true;
                }
                View row = r.label;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && this.focusUpAllowed) {
                    row.requestFocus();
                    return true;
                }
                // For BACK the event is consumed: focus moves to the label at once, and the
                // runnable is posted on that view to run 80 ms later.
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                row.requestFocus();
                row.postDelayed(new MappingFocusRunnable(f, r, 0), 80);
                return true;
            }
            case 1: {
                RemoteControlMappingFragment f = this.fragment;
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                ViewSlots e = (ViewSlots) this.holder;
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == 66) {
                    f.assignEpgButton(e.host, (ColorButton) this.mapping);
                    return true;
                }
                View row = e.title;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && this.focusUpAllowed) {
                    row.requestFocus();
                    return true;
                }
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                row.requestFocus();
                row.postDelayed(new FocusRequestRunnable(f, e, 1), 80);
                return true;
            }
            default: {
                RemoteControlMappingFragment f = this.fragment;
                // Any kind other than 0 and 1 lands here and passes r.state, not a host view, to
                // assignGeneralButton.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                ControlsHolder r = (ControlsHolder) this.holder;
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == 66) {
                    f.assignGeneralButton(r.state, (ColorButton) this.mapping);
                    return true;
                }
                View row = r.label;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && this.focusUpAllowed) {
                    row.requestFocus();
                    return true;
                }
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                row.requestFocus();
                row.postDelayed(new MappingFocusTask(f, r, 0), 80);
                return true;
            }
        }
    }

}
