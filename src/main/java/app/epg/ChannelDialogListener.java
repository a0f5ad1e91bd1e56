/*
 * A dialog click listener that opens the video player for its stored channel through the owning
 * loader, passing null as the second argument.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChaineTVEntity;

public final class ChannelDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final EpgLoader owner;
    public final ChaineTVEntity entity;

    public ChannelDialogListener(final EpgLoader searchAdapter, final ChaineTVEntity chaineTVEntity, final int n) {
        this.mode = n;
        this.owner = searchAdapter;
        this.entity = chaineTVEntity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // All four branches make the same call, so the mode given to the constructor does not
        // change what a click does.
        switch (this.mode) {
            default: {
                this.owner.startVideoPlayer(this.entity, null);
                return;
            }
            case 2: {
                this.owner.startVideoPlayer(this.entity, null);
                return;
            }
            case 1: {
                this.owner.startVideoPlayer(this.entity, null);
                return;
            }
            case 0: {
                this.owner.startVideoPlayer(this.entity, null);
                return;
            }
        }
    }
}
