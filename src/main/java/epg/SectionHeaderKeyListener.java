package epg;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.epg.RemoteControlFocusRunnable;

/**
 * Key listener of the two section headers of the remote-control mapping screen (kind 0: the TV
 * player section, kind 1: the EPG section). Down on the header of an open section moves focus to
 * its first row, as opening the section from its header does; otherwise the normal handling runs.
 */
public final class SectionHeaderKeyListener implements View.OnKeyListener {
    public final RemoteControlMappingFragment fragment;
    public final int kind;

    public SectionHeaderKeyListener(RemoteControlMappingFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return false;
        }
        View content = kind == 0 ? fragment.tvPlayerContent : fragment.epgContent;
        if (content == null || content.getVisibility() != View.VISIBLE) {
            return false;
        }
        // RemoteControlFocusRunnable: kind 0 focuses the first EPG row, any other the first
        // general row of the player section.
        content.post(new RemoteControlFocusRunnable(fragment, kind == 0 ? 1 : 0));
        return true;
    }
}
