package app.epg;

import android.content.Intent;
import android.util.Log;

import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Opens a series found by the global search (EpgLoader.handleItemClick), off the main thread: the
 * playlist's server credentials are added to the details intent (SerieDetailsActivity hands them on
 * to the player), then the screen starts on the main thread. A playlist that cannot be read opens
 * the screen without them.
 */
public final class SerieLaunchTask implements Runnable {
    public final EpgLoader loader;
    public final long playlistId;
    public final Intent intent;
    public final SerieEntity serie;
    public final long userId;

    public SerieLaunchTask(EpgLoader loader, long playlistId, Intent intent, SerieEntity serie, long userId) {
        this.loader = loader;
        this.playlistId = playlistId;
        this.intent = intent;
        this.serie = serie;
        this.userId = userId;
    }

    @Override
    public final void run() {
        try {
            PlaylistEntity playlist = loader.database.getPlaylistDao().getPlaylist(playlistId);
            if (playlist != null) {
                intent.putExtra("serverUrl", playlist.getServerUrl());
                intent.putExtra("username", playlist.getUsername());
                intent.putExtra("password", playlist.getPassword());
            }
        } catch (Exception e) {
            Log.e("GlobalSearchAdapter", "Playlist " + playlistId + " illisible pour la série " + serie.seriesId, e);
        }
        loader.activity.runOnUiThread(() -> loader.activity.startActivity(intent));
    }
}
