/*
 * Two-step playlist save. The first constructor's variant renames the playlist, settles its active
 * flag, writes it through PlaylistDao and queues a second instance on the activity's UI thread.
 * That second variant, built by the other constructor, only calls the owner's
 * dismissLoadingAfterDelay with the same flags, name and playlist id.
 */
package app.epg;

import app.session.SessionManager2;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;

public final class PlaylistSaveTask implements Runnable {
    public final int variant;
    public final PlaylistLoadTask2 owner;
    public final PlaylistEntity playlist;
    public final String playlistName;
    public final boolean enabled;
    public final boolean forceRefresh;
    public final boolean silent;

    /**
     * Both constructors take the same values in different orders; the order alone decides the
     * variant, 0 here and 1 in the next.
     */
    public PlaylistSaveTask(PlaylistLoadTask2 owner, PlaylistEntity playlist, String name, boolean enabled, boolean forceRefresh, boolean silent) {
        this.variant = 0;
        this.owner = owner;
        this.playlist = playlist;
        this.playlistName = name;
        this.enabled = enabled;
        this.forceRefresh = forceRefresh;
        this.silent = silent;
    }

    public PlaylistSaveTask(PlaylistLoadTask2 owner, boolean enabled, boolean forceRefresh, String playlistName, PlaylistEntity playlist, boolean silent) {
        this.variant = 1;
        this.owner = owner;
        this.enabled = enabled;
        this.forceRefresh = forceRefresh;
        this.playlistName = playlistName;
        this.playlist = playlist;
        this.silent = silent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                PlaylistLoadTask2 owner = this.owner;
                owner.getClass();
                PlaylistEntity playlist = this.playlist;
                String str = this.playlistName;
                playlist.setName(str);
                long userOwnerId = playlist.getUserOwnerId();
                PlaylistDao playlistDao = owner.playlistDao;
                ArrayList<PlaylistEntity> playlistsByUser = playlistDao.getPlaylistsByUser(userOwnerId);
                // The playlist becomes active when it is the user's only stored playlist or the
                // user has none stored; with two playlists, an active one is switched off.
                if ((playlistsByUser.size() == 1 && playlistsByUser.get(0).getPlaylistId() == playlist.getPlaylistId()) || playlistsByUser.isEmpty()) {
                    playlist.setActive(true);
                    SessionManager2 sessionManager2 = owner.sessionManager;
                    // The session's active playlist changes only when the owner is the session's
                    // active user.
                    if (sessionManager2.getActiveUserId() == playlist.getUserOwnerId()) {
                        sessionManager2.setActivePlaylistId(playlist.getPlaylistId());
                    }
                } else if (playlist.isActive()) {
                    playlist.setActive(false);
                }
                playlistDao.updatePlaylist(playlist);
                // Flags and the new name are carried unchanged into the UI-thread step.
                PlaylistSaveTask next = new PlaylistSaveTask(owner, this.enabled, this.forceRefresh, str, playlist, this.silent);
                owner.activity.runOnUiThread(next);
                return;
            default:
                PlaylistLoadTask2 owner2 = this.owner;
                owner2.getClass();
                owner2.dismissLoadingAfterDelay(this.enabled, this.forceRefresh, this.playlistName, this.playlist.getPlaylistId(), this.silent);
                return;
        }
    }
}
