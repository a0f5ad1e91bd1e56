/*
 * Holds one favorite channel of a user in a playlist, with the time it was added and an optional
 * display order; fields are public and mirrored by getters and setters.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class ChaineFavoriteEntity {
    public long userId;
    public long playlistId;
    public int chaineId;
    public Date addedDate;
    /**
     * Boxed Integer so that it can be null.
     */
    public Integer displayOrder;

    public ChaineFavoriteEntity() {
    }

    /**
     * Stamps addedDate with the current time and leaves displayOrder null; the no-arg constructor
     * leaves addedDate null as well, so callers using it must set the date themselves.
     */
    public ChaineFavoriteEntity(long userId, long playlistId, int chaineId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.chaineId = chaineId;
        this.addedDate = new Date();
        this.displayOrder = null;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public int getChaineId() {
        return chaineId;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getUserId() {
        return userId;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public void setChaineId(int chaineId) {
        this.chaineId = chaineId;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
