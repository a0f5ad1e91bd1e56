/*
 * Holds one favorite movie of a user in a playlist, with the time it was added, as stored and read
 * through MovieFavoriteDao.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class MovieFavoriteEntity {
    public long userId;
    public long playlistId;
    public int movieId;
    public Date addedDate;

    public MovieFavoriteEntity() {
    }

    /**
     * Stamps addedDate with the current time; the no-arg constructor leaves it null and every
     * other field at its default, 0 for the ids.
     */
    public MovieFavoriteEntity(long userId, long playlistId, int movieId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.movieId = movieId;
        this.addedDate = new Date();
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public int getMovieId() {
        return movieId;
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

    public void setMovieId(int movieId) {
        this.movieId = movieId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
