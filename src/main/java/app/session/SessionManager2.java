package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.media3.exoplayer.audio.DataActionRunnable;
import androidx.media3.exoplayer.source.preload.SessionTaskRunnable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * La session : l'utilisateur et la playlist actifs, gardés dans les préférences "SessionPrefs"
 * (activeUserId, activePlaylistId, -1 pour aucun) et publiés en LiveData.
 */
public final class SessionManager2 {

    public static volatile SessionManager2 instance;

    public final SharedPreferences prefs;
    public final AppDatabase database;
    /** Runs every database step of a session change, one at a time. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final MutableLiveData<Long> userIdLiveData;
    public final MutableLiveData<Long> playlistIdLiveData;
    /**
     * The active playlist's row (PlaylistEntity, null for none), as SettingsActivity and the
     * playlist screens read it: the same LiveData as activePlaylist.
     */
    public final LiveData playlistIdChanges;
    /** The active user and playlist rows, following the ids (LiveDataLookup kinds 0 and 1). */
    public final LiveData activeUser;
    public final LiveData activePlaylist;

    public SessionManager2(Context context) {
        Context appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("SessionPrefs", Context.MODE_PRIVATE);
        database = AppDatabase.getInstance(appContext);
        userIdLiveData = new MutableLiveData<>(getActiveUserId());
        playlistIdLiveData = new MutableLiveData<>(getActivePlaylistId());
        activeUser = Transformations.switchMap(userIdLiveData, new LiveDataLookup(this, 0));
        activePlaylist = Transformations.switchMap(playlistIdLiveData, new LiveDataLookup(this, 1));
        playlistIdChanges = activePlaylist;
    }

    public static SessionManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionManager2.class) {
                if (instance == null) {
                    instance = new SessionManager2(context);
                }
            }
        }
        return instance;
    }

    public long getActiveUserId() {
        return prefs.getLong("activeUserId", -1L);
    }

    public long getActivePlaylistId() {
        return prefs.getLong("activePlaylistId", -1L);
    }

    /** A user is chosen. */
    public boolean isLoggedIn() {
        return getActiveUserId() != -1L;
    }

    /** A user and one of his playlists are chosen. */
    public boolean hasActiveSession() {
        return getActiveUserId() != -1L && getActivePlaylistId() != -1L;
    }

    /** Stores the user id and publishes it; no database check. */
    public void setActiveUserIdInternal(long userId) {
        prefs.edit().putLong("activeUserId", userId).apply();
        userIdLiveData.postValue(userId);
    }

    /** Stores the playlist id and publishes it; no database check. */
    public void setActivePlaylistIdInternal(long playlistId) {
        prefs.edit().putLong("activePlaylistId", playlistId).apply();
        playlistIdLiveData.postValue(playlistId);
    }

    /** Switches to a user, on the executor, with his active or first playlist. */
    public void setActiveUserId(long userId) {
        setActiveUserAndPlaylist(userId, -1L);
    }

    /** Switches the playlist of the current user, on the executor (DataActionRunnable). */
    public void setActivePlaylistId(long playlistId) {
        executor.execute(new DataActionRunnable(this, playlistId, 8));
    }

    /** Switches user and playlist together, on the executor (SessionTaskRunnable). */
    public void setActiveUserAndPlaylist(long userId, long playlistId) {
        executor.execute(new SessionTaskRunnable(5, userId, playlistId, this));
    }

    /**
     * Makes the user's active playlist, or else his first one, the session's playlist; -1 when he
     * has none. Runs on the executor.
     */
    public void setFallbackActivePlaylistForUser(long userId) {
        PlaylistEntity playlist = database.getPlaylistDao().getActivePlaylistForUser(userId);
        if (playlist == null) {
            List<PlaylistEntity> playlists = database.getPlaylistDao().getPlaylistsByUser(userId);
            if (!playlists.isEmpty()) {
                playlist = playlists.get(0);
                database.getPlaylistDao().setActivePlaylist(userId, playlist.getPlaylistId());
            }
        }
        long playlistId = playlist != null ? playlist.getPlaylistId() : -1L;
        setActivePlaylistIdInternal(playlistId);
        Log.d("SessionManager", "Playlist de repli pour l'utilisateur " + userId + " : " + playlistId);
    }

    /** Remembers the live group last opened in a playlist. */
    public void saveLastLiveGroupId(long playlistId, long groupId) {
        prefs.edit().putLong("lastLiveGroupId_" + playlistId, groupId).apply();
    }

    /** The live group last opened in a playlist, -1 if none. */
    public long getLastLiveGroupId(long playlistId) {
        return prefs.getLong("lastLiveGroupId_" + playlistId, -1L);
    }
}
