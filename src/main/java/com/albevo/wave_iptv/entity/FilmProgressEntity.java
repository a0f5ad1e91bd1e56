/*
 * Holds one user's playback position and length for a film in a playlist, with a watched flag; the
 * getters return those values and every field stays public.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * Playback state of one film for a user within a playlist.
 */
public class FilmProgressEntity {
    public long userId;
    public long playlistId;
    public int filmId;
    public long progress;
    public long duration;
    public boolean isWatched;
    public Date lastWatchedDate;

    public FilmProgressEntity() {
    }

    public FilmProgressEntity(long userId, long playlistId, int filmId, long progress, long duration, boolean isWatched) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.filmId = filmId;
        this.progress = progress;
        this.duration = duration;
        this.isWatched = isWatched;
        // Stamps the current time, so each record built here counts as just watched; the empty
        // constructor leaves this null.
        this.lastWatchedDate = new Date();
    }

    public long getDuration() {
        return duration;
    }

    public int getFilmId() {
        return filmId;
    }

    public long getProgress() {
        return progress;
    }

    public boolean isWatched() {
        return isWatched;
    }
}
