package app.epg;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.StringsKt;

public final class FocusRunnable implements Runnable {
    public final int mode;
    public final EpgFragment fragment;

    public FocusRunnable(int i, EpgFragment epgFragment) {
        this.mode = i;
        this.fragment = epgFragment;
    }

    @Override
    public final void run() {
        EpgFragment epgFragment = this.fragment;
        switch (mode) {
            case 0:
                String lastSelectedChannelId = ChannelCache.getLastSelectedChannelId();
                if (lastSelectedChannelId != null) {
                    // An exception from the lookup or selection is swallowed and ends in the
                    // default focus.
                    try {
                        if (!StringsKt.isBlank(lastSelectedChannelId)) {
                            Integer position = epgFragment.channelPositions.positionOf(lastSelectedChannelId);
                            if (position != null && position.intValue() >= 0) {
                                epgFragment.getSelectionModel().selectPosition(position);
                                // A non-numeric id still selects its row but stores -1 as the
                                // selected id; "12" stores 12.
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
                // Any mode other than 0 only restores the previous focus.
                epgFragment.restoreFocus();
                return;
        }
    }
}
