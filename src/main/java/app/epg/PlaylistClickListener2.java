/*
 * Click listener for the playlist management screen; case 0 and every other kind call
 * openAddPlaylist, so the kind passed in does not change the action.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.PlaylistManagementActivity;

public final class PlaylistClickListener2 implements View.OnClickListener {
    public final int kind;
    public final PlaylistManagementActivity activity;

    public PlaylistClickListener2(PlaylistManagementActivity activity, int requestId) {
        super();
        this.kind = requestId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PlaylistManagementActivity activity = this.activity;
        switch(this.kind) {
            case 0:
                activity.openAddPlaylist();
                break;
            default:
                activity.openAddPlaylist();
        }
    }
}
