/*
 * Declares a user's favorite movies per playlist: add an entity, remove or test one movie id,
 * clear them all, and list them either as movie ids or as FilmEntity objects.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.MovieFavoriteEntity;

import com.albevo.wave_iptv.FilmEntity;

import java.util.ArrayList;

public interface MovieFavoriteDao {

    void addFavorite(MovieFavoriteEntity favorite);

    void removeFavorite(int movieId, long userId, long playlistId);

    boolean isFavorite(int movieId, long userId, long playlistId);

    void clearFavorites(long userId, long playlistId);

    ArrayList<Integer> getUserFavorites(long userId, long playlistId);

    ArrayList<FilmEntity> getFavoriteMovies(long userId, long playlistId);
}
