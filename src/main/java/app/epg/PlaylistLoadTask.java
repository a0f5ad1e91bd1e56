/*
 * Re-reads a playlist by the owning task's playlistId and hands it to a UI-thread runnable,
 * passing the initial-load and auto EPG refresh flags through unchanged. Mode 0 requires the row
 * to exist; when it is missing, the task logs and posts a modal task on the loading activity. Any
 * other mode posts whatever the lookup returned, null included, on the task's other activity
 * reference.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class PlaylistLoadTask implements Runnable {
    public final PlaylistLoadTask2 task;
    public final boolean isAutoEpgRefresh;
    /**
     * Boxed, so it may be null; it is only forwarded, never read here.
     */
    public final Boolean isInitialLoad;
    public final int mode;

    public PlaylistLoadTask(PlaylistLoadTask2 task, Boolean isInitialLoad, boolean isAutoEpgRefresh, int mode) {
        this.mode = mode;
        this.task = task;
        this.isInitialLoad = isInitialLoad;
        this.isAutoEpgRefresh = isAutoEpgRefresh;
    }

    @Override
    public final void run() {
        PlaylistLoadTask2 loadTask = this.task;
        switch (this.mode) {
            case 0:
                PlaylistEntity latestPlaylistData = loadTask.playlistDao.getPlaylist(loadTask.playlistId);
                if (latestPlaylistData != null) {
                    loadTask.loadingActivity.runOnUiThread(new PlaylistLoadRunnable(loadTask, latestPlaylistData, this.isInitialLoad, this.isAutoEpgRefresh, 0));
                    return;
                }
                Log.e("LoadM3UTask", "Erreur critique: Impossible de récupérer la playlist (ID: " + loadTask.playlistId + ") après 1er chargement.");
                loadTask.loadingActivity.runOnUiThread(new ModalTask(loadTask, 0));
                return;
            default:
                PlaylistEntity refreshedPlaylistData = loadTask.playlistDao.getPlaylist(loadTask.playlistId);
                loadTask.activity.runOnUiThread(new PlaylistLoadRunnable(loadTask, refreshedPlaylistData, this.isInitialLoad, this.isAutoEpgRefresh, 1));
                return;
        }
    }
}
