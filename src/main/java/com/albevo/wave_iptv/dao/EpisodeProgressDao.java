package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.ArrayList;

/**
 * Keyed by user, playlist and episode id string. deleteByPlaylist takes no user id.
 */
public interface EpisodeProgressDao {

    EpisodeProgressEntity getProgress(long userId, long playlistId, String episodeId);

    ArrayList<EpisodeProgressEntity> getProgressList(long userId, long playlistId, String serieId);

    void saveProgress(EpisodeProgressEntity progress);

    void deleteProgress(long userId, long playlistId, String episodeId);

    void deleteByPlaylist(long playlistId);
}
