/*
 * Holds one watch-history entry: which content, by type and string id, a user watched in a
 * playlist, when, how much of its total length, and whether it was finished. WatchHistoryDao
 * inserts and queries these entries.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class WatchHistoryEntity {
    /**
     * No constructor is declared, so id starts at 0 and every reference field at null.
     */
    public long id;
    public long userId;
    /**
     * A String id, matching the String contentId parameters of WatchHistoryDao, whereas the
     * favorite entities use int ids.
     */
    public String contentId;
    public String contentType;
    public Date watchedAt;
    /**
     * durationWatched and totalDuration share one unit, and isFinished is a separate flag; nothing
     * here derives one from the others or bounds durationWatched by totalDuration.
     */
    public long durationWatched;
    public long totalDuration;
    public boolean isFinished;
    public long playlistId;

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public long getDurationWatched() {
        return durationWatched;
    }

    public long getId() {
        return id;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getUserId() {
        return userId;
    }

    public Date getWatchedAt() {
        return watchedAt;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDurationWatched(long durationWatched) {
        this.durationWatched = durationWatched;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWatchedAt(Date watchedAt) {
        this.watchedAt = watchedAt;
    }
}
