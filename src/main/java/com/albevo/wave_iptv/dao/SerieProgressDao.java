package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SerieProgressEntity;

/**
 * Keyed by serieId, user and playlist. clearForUser deletes every row of the user, in all playlists.
 */
public interface SerieProgressDao {

    SerieProgressEntity getSerieProgress(int serieId, long userId, long playlistId);

    void saveProgress(SerieProgressEntity progress);

    void deleteSerieProgress(int serieId, long userId, long playlistId);

    /** Deletes all the user's progress rows, in every playlist (clearing the watch history). */
    void clearForUser(long userId);
}
