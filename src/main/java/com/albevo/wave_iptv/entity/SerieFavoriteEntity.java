package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * One favourite serie for a user within a playlist.
 */
public class SerieFavoriteEntity {
    public long userId;
    public long playlistId;
    public int serieId;
    public Date addedDate;

    public SerieFavoriteEntity() {
    }

    public SerieFavoriteEntity(long userId, long playlistId, int serieId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.serieId = serieId;
        // The three-argument constructor stamps addedDate with the current time. The no-arg
        // constructor leaves it null for the caller to set.
        this.addedDate = new Date();
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public int getSerieId() {
        return serieId;
    }

    public long getUserId() {
        return userId;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setSerieId(int serieId) {
        this.serieId = serieId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
