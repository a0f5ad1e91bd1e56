/*
 * Holds one row of series viewing progress, keyed by user, playlist and serie id. It records the
 * season and episode last reached, a watched flag and when that was stored.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * The last episode of a serie that a user watched within a playlist.
 */
public class SerieProgressEntity {
    public long userId;
    public long playlistId;
    public int serieId;
    public int lastSeasonWatched;
    public int lastEpisodeWatched;
    public boolean isWatched;
    public Date lastWatchedDate;

    /**
     * Leaves every field at its default: ids and counters at 0, isWatched false, lastWatchedDate
     * null.
     */
    public SerieProgressEntity() {
    }

    /**
     * Stamps lastWatchedDate with the current time, so a row built here is dated at its creation.
     */
    public SerieProgressEntity(long userId, long playlistId, int serieId, int lastSeasonWatched, int lastEpisodeWatched, boolean isWatched) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.serieId = serieId;
        this.lastSeasonWatched = lastSeasonWatched;
        this.lastEpisodeWatched = lastEpisodeWatched;
        this.isWatched = isWatched;
        this.lastWatchedDate = new Date();
    }

    public int getLastEpisodeWatched() {
        return lastEpisodeWatched;
    }

    public int getLastSeasonWatched() {
        return lastSeasonWatched;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public void setLastEpisodeWatched(int lastEpisodeWatched) {
        this.lastEpisodeWatched = lastEpisodeWatched;
    }

    public void setLastSeasonWatched(int lastSeasonWatched) {
        this.lastSeasonWatched = lastSeasonWatched;
    }

    /**
     * The season and episode setters leave the date unchanged, so a newer time comes only from
     * this setter or from the full constructor.
     */
    public void setLastWatchedDate(Date lastWatchedDate) {
        this.lastWatchedDate = lastWatchedDate;
    }

    public void setWatched(boolean watched) {
        this.isWatched = watched;
    }
}
