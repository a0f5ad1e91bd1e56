package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;

public interface WatchHistoryDao {

    ArrayList getHistory(long userId, long playlistId);

    void insertHistory(WatchHistoryEntity history);

    /**
     * Takes only a user id, unlike the reads here, which are scoped to a user and playlist.
     */
    void deleteHistory(long userId);

    boolean isWatched(long userId, long playlistId, String contentId);

    int countWatched(long userId, long playlistId);

    void updateWatchProgress(String contentId, String contentType, long userId, long playlistId);

    boolean isContentFinished(String contentId, String contentType, long userId, long playlistId);

}
