package com.albevo.wave_iptv;

import java.util.ArrayList;

/**
 * getEpisode takes the same user and playlist keys as getEpisodeById, with the serie id and the
 * season and episode numbers.
 */
public interface EpisodeDao {

    void upsertEpisodes(ArrayList<EpisodeEntity> list);

    void updateProgress(long progress, long duration, String episodeId);

    ArrayList<EpisodeEntity> getEpisodesForSerie(long userId, long playlistId, String serieId);

    void markWatched(String episodeId);

    /** Deletes the stored episodes of one series of the user's playlist (before a series refresh stores them again). */
    void deleteEpisodes(long userId, long playlistId, String serieId);

    EpisodeEntity getEpisode(long userId, long playlistId, String serieId, int season, int episodeNum);

    void markAsWatched(String episodeId);

    EpisodeEntity getEpisodeById(long userId, long playlistId, String episodeId);

    ArrayList<EpisodeEntity> getEpisodesBySerie(String serieId);

    EpisodeEntity findEpisodeById(String episodeId);
    /** The stored episode whose stream URL (directSource) is url, or null. */
    EpisodeEntity findByUrl(String url);

    ArrayList<EpisodeEntity> getEpisodesBySeason(int season, String serieId);

    ArrayList<Integer> getSeasons(String serieId);

    void insertEpisode(EpisodeEntity entity);
}
