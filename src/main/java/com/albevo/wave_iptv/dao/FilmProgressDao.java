package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.FilmProgressEntity;

/**
 * Keyed by filmId, user and playlist. clearForUser deletes every row of the user, in all playlists.
 */
public interface FilmProgressDao {

    FilmProgressEntity getFilmProgress(int filmId, long userId, long playlistId);

    void saveProgress(FilmProgressEntity progress);

    void deleteFilmProgress(int filmId, long userId, long playlistId);

    /** Deletes all the user's progress rows, in every playlist (clearing the watch history). */
    void clearForUser(long userId);
}
