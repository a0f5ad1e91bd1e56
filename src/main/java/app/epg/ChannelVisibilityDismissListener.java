/*
 * Returns focus to the ChannelVisibilityListFragment's action button when a dialog is dismissed;
 * every mode value leads to the same focusActionButton call.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

public final class ChannelVisibilityDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityDismissListener(ChannelVisibilityListFragment channelVisibilityListFragment, int mode) {
        this.mode = mode;
        this.fragment = channelVisibilityListFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                fragment.focusActionButton();
                break;
            default:
                fragment.focusActionButton();
                break;
        }
    }
}
