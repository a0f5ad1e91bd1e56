/*
 * Holds one user's playback progress on an episode, keyed by user, playlist and a string episode
 * id. It records the position, the duration, a watched flag and the last watch time, and
 * EpisodeProgressDao reads and saves it.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class EpisodeProgressEntity {
    public long userId;
    public long playlistId;
    public String episodeId;
    /**
     * No bounds are kept here: nothing holds progress within 0..duration or stops negative values.
     */
    public long progress;
    public long duration;
    /**
     * Stored on its own, not derived from progress and duration, so a row can be marked watched at
     * any position.
     */
    public boolean isWatched;
    public Date lastWatchedDate;

    public EpisodeProgressEntity() {
    }

    /**
     * Sets lastWatchedDate to the current time; the no-arg constructor leaves it null, so rows
     * built that way need setLastWatchedDate before they are saved.
     */
    public EpisodeProgressEntity(long userId, long playlistId, String episodeId, long progress, long duration, boolean isWatched) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.episodeId = episodeId;
        this.progress = progress;
        this.duration = duration;
        this.isWatched = isWatched;
        this.lastWatchedDate = new Date();
    }

    public long getDuration() {
        return duration;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public Date getLastWatchedDate() {
        return lastWatchedDate;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getProgress() {
        return progress;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Bean-style accessor pair isWatched/setWatched for the isWatched field.
     */
    public boolean isWatched() {
        return isWatched;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public void setLastWatchedDate(Date lastWatchedDate) {
        this.lastWatchedDate = lastWatchedDate;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }
}
