package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SerieProgressEntity;

/**
 * Keyed by serieId, user and playlist. deleteByPlaylist takes no user id.
 */
public interface SerieProgressDao {

    SerieProgressEntity getSerieProgress(int serieId, long userId, long playlistId);

    void saveProgress(SerieProgressEntity progress);

    void deleteSerieProgress(int serieId, long userId, long playlistId);

    void deleteByPlaylist(long playlistId);
}
