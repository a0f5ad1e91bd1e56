/*
 * Declares a user's favorite series per playlist: add an entity, remove or test one serie id,
 * clear them all, and list them either as serie ids or as SerieEntity objects.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import com.albevo.wave_iptv.SerieEntity;

import java.util.ArrayList;

public interface SerieFavoriteDao {

    void addFavorite(SerieFavoriteEntity favorite);

    void removeFavorite(int serieId, long userId, long playlistId);

    boolean isFavorite(int serieId, long userId, long playlistId);

    void clearFavorites(long userId, long playlistId);

    ArrayList<Integer> getFavoriteSerieIds(long userId, long playlistId);

    ArrayList<SerieEntity> getFavoriteSeries(long userId, long playlistId);
}
