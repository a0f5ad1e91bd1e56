package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Date;

import p2.z_2;

public interface PlaylistDao {

    int countByUser(long userId);

    int countPlaylists();

    ArrayList getPlaylistsByUser(long uid);

    z_2 observePlaylist(long playlistId);

    z_2 observeActivePlaylist(long uid);

    PlaylistEntity getPlaylist(long playlistId);

    PlaylistEntity findPlaylist(long playlistId);

    long insertPlaylist(PlaylistEntity playlist);

    void updatePlaylist(PlaylistEntity playlist);

    void removePlaylist(PlaylistEntity playlist);

    void deleteUserPlaylist(long userId, long playlistId);

    void deletePlaylist(long playlistId);

    /**
     * Runs deleteUserPlaylist before deletePlaylist. The second call is keyed by playlist id only,
     * so it runs whether or not the first matched any row.
     */
    default void deletePlaylistForUser(long userId, long playlistId) {
        deleteUserPlaylist(userId, playlistId);
        deletePlaylist(playlistId);
    }

    void updateLastUpdate(long playlistId, Date lastUpdate);

    ArrayList getAllPlaylists();

}
