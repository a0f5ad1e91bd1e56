/*
 * Click listener for a remote-control mapping fragment: mode 0 calls toggleEpgSection and any
 * other mode calls toggleTvPlayerSection on the fragment.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

public final class RemoteControlClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so one listener instance always acts on the same section.
     */
    public final int mode;
    public final RemoteControlMappingFragment fragment;

    public RemoteControlClickListener(RemoteControlMappingFragment remoteControlMappingFragment, int i) {
        this.mode = i;
        this.fragment = remoteControlMappingFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                RemoteControlMappingFragment remoteControlMappingFragment = this.fragment;
                remoteControlMappingFragment.toggleEpgSection();
                return;
            default:
                RemoteControlMappingFragment remoteControlMappingFragment2 = this.fragment;
                remoteControlMappingFragment2.toggleTvPlayerSection();
                return;
        }
    }
}
