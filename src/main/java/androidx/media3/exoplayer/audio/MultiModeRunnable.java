/*
 * A Runnable that either reports decoder initialisation to an audio or video event dispatcher, or
 * opens the film details screen from the films screen. The film constructor fixes mode 2, and the
 * general constructor takes any mode plus a String payload for the two dispatcher modes. For a
 * film, run() reads the playlist from the database on the calling thread, builds the details
 * Intent and posts the launch to the UI thread.
 */
package androidx.media3.exoplayer.audio;

import android.content.Intent;
import android.os.Parcelable;

import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.epg.ActivityLaunchTask;

import java.io.Serializable;

public final class MultiModeRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final long playlistId;
    /**
     * Holds a String for modes 0 and 1 and a FilmEntity for the film case; the default branch
     * casts it to FilmEntity, so any mode other than 0 or 1 needs the film constructor.
     */
    public final Serializable payload;
    public final long userId;

    public MultiModeRunnable(FilmsActivity filmsActivity, long playlistId, FilmEntity filmEntity, long userId) {
        this.mode = 2;
        this.owner = filmsActivity;
        this.playlistId = playlistId;
        this.payload = filmEntity;
        this.userId = userId;
    }

    public MultiModeRunnable(Object owner, String payload, long playlistId, long userId, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.playlistId = playlistId;
        this.userId = userId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ((AudioRendererEventListener.EventDispatcher) this.owner).decoderInitialized((String) this.payload, this.playlistId, this.userId);
                break;
            case 1:
                ((VideoRendererEventListener.EventDispatcher) this.owner).decoderInitialized((String) this.payload, this.playlistId, this.userId);
                break;
            default:
                FilmsActivity filmsActivity = (FilmsActivity) this.owner;
                PlaylistDao playlistDao = filmsActivity.database.getPlaylistDao();
                long playlistId = this.playlistId;
                // May be null; the intent is then still built and launched, only without server
                // credentials.
                PlaylistEntity playlist = playlistDao.getPlaylist(playlistId);
                Intent intent = new Intent(filmsActivity, (Class<?>) FilmDetailsActivity.class);
                FilmEntity filmEntity = (FilmEntity) this.payload;
                // The cast to Parcelable selects the Parcelable overload of putExtra rather than
                // the Serializable one that the payload's declared type would suggest.
                intent.putExtra("selected_film", (Parcelable) filmEntity);
                intent.putExtra("filmId", filmEntity.streamId);
                intent.putExtra("userId", this.userId);
                intent.putExtra("playlistId", playlistId);
                // Credentials are added only for a playlist whose type equals "id"; other types
                // and a missing playlist launch with the ids alone.
                if (playlist != null && "id".equals(playlist.getType())) {
                    intent.putExtra("serverUrl", playlist.getServerUrl());
                    intent.putExtra("username", playlist.getUsername());
                    intent.putExtra("password", playlist.getPassword());
                }
                // Posted as task 3, so the details activity starts on the UI thread after the
                // database read above.
                filmsActivity.runOnUiThread(new ActivityLaunchTask(filmsActivity, filmEntity, intent, 3));
                break;
        }
    }
}
