/*
 * Runnable that moves focus, built in one of two forms. With a layout manager it focuses the item
 * view at the stored position if that item is laid out. With an EpgFragment, mode 0 reselects the
 * last saved channel from ChannelCache or falls back to focusDefaultChannel, and any other mode
 * calls restoreFocus.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.StringsKt;

public final class FocusRunnable implements Runnable {
    public final int mode;
    public final EpgFragment fragment;
    public final LinearLayoutManager layoutManager;
    public final int position;

    public FocusRunnable(int i, EpgFragment epgFragment) {
        this.mode = i;
        this.fragment = epgFragment;
        this.layoutManager = null;
        this.position = 0;
    }

    public FocusRunnable(LinearLayoutManager layoutManager, int position, int kind) {
        this.layoutManager = layoutManager;
        this.position = position;
        this.mode = kind;
        this.fragment = null;
    }

    @Override
    public final void run() {
        // The layout manager constructor leaves fragment null, so this check has to come first;
        // otherwise the switch below would call methods on a null fragment.
        if (this.layoutManager != null) {
            View child = this.layoutManager.findViewByPosition(this.position);
            // findViewByPosition returns null when the item is not currently laid out, and then
            // nothing is focused.
            if (child != null) {
                child.requestFocus();
            }
            return;
        }
        EpgFragment epgFragment = this.fragment;
        switch (mode) {
            case 0:
                String lastSelectedChannelId = ChannelCache.getLastSelectedChannelId();
                if (lastSelectedChannelId != null) {
                    try {
                        if (!StringsKt.isBlank(lastSelectedChannelId)) {
                            // A null or negative position means the saved id is not in the guide;
                            // both cases fall through to the default focus.
                            Integer position = epgFragment.channelPositions.positionOf(lastSelectedChannelId);
                            if (position != null && position.intValue() >= 0) {
                                epgFragment.getSelectionModel().selectPosition(position);
                                // The id is also stored as an int; a non-numeric id such as "abc"
                                // leaves selectedChannelId at -1 while the row itself is still
                                // selected.
                                int i = -1;
                                try {
                                    i = Integer.parseInt(lastSelectedChannelId);
                                } catch (NumberFormatException unused) {
                                }
                                epgFragment.selectedChannelId = i;
                                return;
                            }
                        }
                    } catch (Exception unused2) {
                    }
                }
                // No usable saved channel: fall back to the default focus
                epgFragment.focusDefaultChannel();
                return;
            default:
                epgFragment.restoreFocus();
                return;
        }
    }
}
