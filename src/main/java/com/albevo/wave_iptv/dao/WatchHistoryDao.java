/*
 * Declares watch-history storage: single or bulk inserts, recent entries and trimming per user and
 * playlist, membership tests and removal by content id, and clearing by user id alone.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;

public interface WatchHistoryDao {

    void insertHistory(WatchHistoryEntity entity);

    void insertHistoryList(ArrayList<WatchHistoryEntity> list);

    ArrayList<WatchHistoryEntity> getRecentHistory(long userId, long playlistId);

    boolean isInHistory(String contentType, String contentId, long userId, long playlistId);

    /**
     * Unlike isInHistory, it takes no content type and puts contentId last.
     */
    boolean isLiveChannelInHistory(long userId, long playlistId, String contentId);

    void removeFromHistory(String contentType, String contentId, long userId, long playlistId);

    int trimHistory(long userId, long playlistId);

    void clearHistory(long userId);
}
