package epg;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.epg.ControlsHolder;
import app.epg.FocusRequestRunnable;
import app.epg.MappingFocusRunnable;
import app.epg.MappingFocusTask;
import app.epg.RowBinding;
import app.epg.ViewSlots;

/**
 * Key listener of a row title of the remote-control mapping screen. Down on the title of an open
 * row moves focus into its options, onto the option assigned now (the row's focus step): kind 10
 * is an EPG row (ViewSlots), 11 a general row (ControlsHolder), 12 a player key row (RowBinding).
 * On a closed row, and for every other key, the normal handling runs (centre opens the row through
 * its click listener).
 */
public final class RowHeaderKeyListener implements View.OnKeyListener {
    public final RemoteControlMappingFragment fragment;
    public final Object binding;
    public final int kind;

    public RowHeaderKeyListener(RemoteControlMappingFragment fragment, Object binding, int kind) {
        this.fragment = fragment;
        this.binding = binding;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return false;
        }
        Runnable focusStep;
        switch (kind) {
            case 10: {
                ViewSlots slots = (ViewSlots) binding;
                if (!slots.selected) return false;
                focusStep = new FocusRequestRunnable(fragment, slots, 0);
                break;
            }
            case 11: {
                ControlsHolder holder = (ControlsHolder) binding;
                if (!holder.expanded) return false;
                focusStep = new MappingFocusTask(fragment, holder, 1);
                break;
            }
            default: {
                RowBinding row = (RowBinding) binding;
                if (!row.collapsed) return false;
                focusStep = new MappingFocusRunnable(fragment, row, 1);
                break;
            }
        }
        view.post(focusStep);
        return true;
    }
}
