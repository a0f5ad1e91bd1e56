package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.ArrayList;

/**
 * Keyed by user, playlist and episode id string. clearForUser deletes every row of the user, in all playlists.
 */
public interface EpisodeProgressDao {

    EpisodeProgressEntity getProgress(long userId, long playlistId, String episodeId);

    ArrayList<EpisodeProgressEntity> getProgressList(long userId, long playlistId, String serieId);

    void saveProgress(EpisodeProgressEntity progress);

    void deleteProgress(long userId, long playlistId, String episodeId);

    /** Deletes all the user's progress rows, in every playlist (clearing the watch history). */
    void clearForUser(long userId);
}
