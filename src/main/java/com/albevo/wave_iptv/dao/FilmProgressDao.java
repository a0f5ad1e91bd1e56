package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.FilmProgressEntity;

/**
 * Keyed by filmId, user and playlist. deleteByPlaylist takes no user id.
 */
public interface FilmProgressDao {

    FilmProgressEntity getFilmProgress(int filmId, long userId, long playlistId);

    void saveProgress(FilmProgressEntity progress);

    void deleteFilmProgress(int filmId, long userId, long playlistId);

    void deleteByPlaylist(long playlistId);
}
