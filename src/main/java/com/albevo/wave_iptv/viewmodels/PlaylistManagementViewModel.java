package com.albevo.wave_iptv.viewmodels;


import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.background.PlaylistAuthRequest;
import app.background.PlaylistLoadTask;

import app.session.SessionManager2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the playlist list for the management screen, backed by a cache keyed by playlist id.
 */
public class PlaylistManagementViewModel extends AndroidViewModel {
    public final PlaylistDao playlistDao;
    public final UserDao userDao;
    public final ContentHashDao contentHashDao;
    public final SessionManager2 preferences;
    public final ExecutorService executor;

    
    public final MutableLiveData<List<PlaylistAuthRequest>> playlistsLiveData = new MutableLiveData<>();
    /**
     * A concurrent map, because up to three pool threads and the calling thread may touch it at
     * once.
     */
    public final ConcurrentHashMap<Long, PlaylistAuthRequest> playlistCache = new ConcurrentHashMap<>();
    public final MutableLiveData reloadEvent = new MutableLiveData();

    public PlaylistManagementViewModel(Application application) {
        super(application);

        
        AppDatabase database = AppDatabase.getInstance(application);
        playlistDao = database.getPlaylistDao();
        userDao = database.getUserDao();
        contentHashDao = database.getContentHashDao();

        // Heavy data tasks → use thread pool
        executor = Executors.newFixedThreadPool(3);

        preferences = SessionManager2.getInstance(application);

        // Loading starts in the constructor, so the cache may still be empty when activatePlaylist
        // is first called.
        loadPlaylists();
    }

    /**
     * Helper method to get string resources
     */
    public final String getStringRes(int resId) {
        return getApplication().getString(resId);
    }
    
    /**
     * Loads the playlists on the executor for the active user and playlist
     */
    public final void loadPlaylists() {
        
        // The active ids are read now and handed to the task as values. A later change of active
        // playlist needs another load.
        final long activePlaylistId = preferences.getActivePlaylistId();
        final long activeUserId = preferences.getActiveUserId();
        
        PlaylistLoadTask task = new PlaylistLoadTask(this, activeUserId, activePlaylistId, 0);
        // With a pool of three, several load tasks can run at once and finish in any order.
        executor.execute(task);
    }

    /**
     * Activates a playlist for a user, updating the cache and the UI at once
     */
    public final void activatePlaylist(long playlistId, long userId) {
       
        // Check if cache is initialized
        if (playlistCache.isEmpty()) {
            // With no cached entries there is nothing to update in place, so a full load runs
            // instead.
            Log.d("PlaylistMgmtVM", "Playlist cache empty while activating playlist for user " + userId + ", forcing reload");
            loadPlaylists();
            // Return early - loadPlaylists will trigger UI update
            return;
        }
        
        // Update cache immediately for instant UI feedback
        boolean foundActive = false;
        // The list follows the map's iteration order, not the order the playlists were loaded in.
        List<PlaylistAuthRequest> updatedList = new ArrayList<>();
        
        for (Map.Entry<Long, PlaylistAuthRequest> entry : playlistCache.entrySet()) {
            PlaylistAuthRequest playlist = entry.getValue();
            boolean shouldBeActive = entry.getKey().equals(playlistId);
            
            if (playlist.showErrors != shouldBeActive) {
                // Mark the entity with the updated active status
                PlaylistEntity playlistEntity = playlist.playlist;
                // The entity is updated in place, so the previous request object sees the new flag
                // too.
                playlistEntity.setActive(shouldBeActive);
                
                // Create new request with updated entity and preserve other state
                PlaylistAuthRequest updatedPlaylist = new PlaylistAuthRequest(
                    playlistEntity, playlist.user, shouldBeActive, 
                    playlist.primaryLabel, playlist.fallbackLabel
                );
                // The copy keeps the check state and status message. Only the active flag changes.
                updatedPlaylist.isIdType = playlist.isIdType;
                updatedPlaylist.active = playlist.active;
                updatedPlaylist.label = playlist.label;
                
                playlistCache.put(entry.getKey(), updatedPlaylist);
                updatedList.add(updatedPlaylist);
            } else {
                // Unchanged entries keep their existing instance.
                updatedList.add(playlist);
            }
            
            if (shouldBeActive) {
                foundActive = true;
            }
        }
        
        if (!foundActive) {
            // By now every cached entry has been marked inactive. userId is used only in these log
            // lines.
            Log.w("PlaylistMgmtVM", "Active playlist " + playlistId + " not found in cache for user " + userId + ", forcing reload");
            loadPlaylists();
            return;
        }
        
        // Post update to LiveData for UI refresh
        playlistsLiveData.postValue(updatedList);
        
    }

    
    /**
     * Replaces a cached playlist with a copy carrying the new status and publishes the list
     */
    public final void updatePlaylistCache(long playlistId, String statusMessage, boolean isAuthenticated, boolean isActive) {
        // An id missing from the cache is ignored and nothing is published.
        PlaylistAuthRequest existingPlaylist = playlistCache.get(playlistId);
        
        if (existingPlaylist != null) {
            // Create new instance with updated status using PlaylistAuthRequest constructor
            PlaylistAuthRequest updatedPlaylist = new PlaylistAuthRequest(
                existingPlaylist.playlist,
                existingPlaylist.user,
                isActive,
                existingPlaylist.primaryLabel,
                existingPlaylist.fallbackLabel
            );
            
            // Set the status fields directly
            updatedPlaylist.isIdType = false;
            // checking is always cleared here, whatever the outcome.
            updatedPlaylist.label = statusMessage;
            updatedPlaylist.active = isAuthenticated;
            
            // Update cache
            playlistCache.put(playlistId, updatedPlaylist);
            
            // Publishes a snapshot of all cached entries in map iteration order.
            List<PlaylistAuthRequest> currentList = new ArrayList<>(playlistCache.values());
            playlistsLiveData.postValue(currentList);
        }
    }

    
    @Override
    public final void onCleared() {
        // Stops new tasks; ones already queued still run.
        executor.shutdown();
    }
}
