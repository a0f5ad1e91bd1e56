/*
 * Runs one UI step on PlaylistManagementActivity, chosen by kind: scroll to the top and redraw
 * (0), refresh with true (1), reset the title (2), scroll to the top and then refresh with false
 * (3), or redraw only (other kinds).
 */
package app.epg;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PlaylistManagementActivity;

public final class ManagementUiUpdater implements Runnable {
    public final int kind;
    public final PlaylistManagementActivity activity;

    public ManagementUiUpdater(PlaylistManagementActivity playlistManagementActivity, int i) {
        this.kind = i;
        this.activity = playlistManagementActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PlaylistManagementActivity playlistManagementActivity2 = this.activity;
                LinearLayoutManager linearLayoutManager = playlistManagementActivity2.layoutManager;
                if (linearLayoutManager != null) {
                    // Scrolling before notifyDataSetChanged puts the list at position 0, with no
                    // offset, when the rows are rebound.
                    linearLayoutManager.scrollToPositionWithOffset(0, 0);
                }
                playlistManagementActivity2.adapter.notifyDataSetChanged();
                return;
            case 1:
                PlaylistManagementActivity playlistManagementActivity3 = this.activity;
                int i = PlaylistManagementActivity.DEFAULT_VALUE;
                playlistManagementActivity3.refreshPlaylists(true);
                return;
            case 2:
                this.activity.titleView.setText(R.string.manage_playlists);
                return;
            case 3:
                PlaylistManagementActivity playlistManagementActivity4 = this.activity;
                LinearLayoutManager linearLayoutManager2 = playlistManagementActivity4.layoutManager;
                if (linearLayoutManager2 != null) {
                    linearLayoutManager2.scrollToPositionWithOffset(0, 0);
                } else {
                    playlistManagementActivity4.playlistRecycler.scrollToPosition(0);
                }
                // Kind 1 passes true here instead of false and does not scroll first.
                playlistManagementActivity4.refreshPlaylists(false);
                return;
            default:
                this.activity.adapter.notifyDataSetChanged();
                return;
        }
    }
}
