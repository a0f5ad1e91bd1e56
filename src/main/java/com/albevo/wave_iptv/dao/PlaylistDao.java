/*
 * Declares storage for playlists: counts, lookups by id or user, LiveData observers, insert,
 * update, remove and activation. setActivePlaylist chains deactivateOtherPlaylists and
 * activatePlaylist so that activation is a single call.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Date;

import androidx.lifecycle.LiveData;

public interface PlaylistDao {

    int deleteByUserId(long userId);

    int countPlaylists();

    ArrayList<PlaylistEntity> getPlaylistsByUser(long uid);

    LiveData<PlaylistEntity> observePlaylist(long playlistId);

    /**
     * Though named for the active playlist, it observes a list of PlaylistEntity for user uid.
     */
    LiveData<ArrayList<PlaylistEntity>> observeActivePlaylist(long uid);

    PlaylistEntity getPlaylist(long playlistId);

    PlaylistEntity getActivePlaylistForUser(long userId);

    long insertPlaylist(PlaylistEntity playlist);

    void updatePlaylist(PlaylistEntity playlist);

    void removePlaylist(PlaylistEntity playlist);

    void deactivateOtherPlaylists(long userId, long playlistId);

    void activatePlaylist(long playlistId);

    /**
     * Runs deactivateOtherPlaylists before activatePlaylist, so the user's given playlist is left
     * as his only active one.
     */
    default void setActivePlaylist(long userId, long playlistId) {
        deactivateOtherPlaylists(userId, playlistId);
        activatePlaylist(playlistId);
    }

    /**
     * Takes a java.util.Date, the same type as PlaylistEntity.lastUpdateDate.
     */
    void updateLastUpdate(long playlistId, Date lastUpdate);

    ArrayList<PlaylistEntity> getAllPlaylists();

}
