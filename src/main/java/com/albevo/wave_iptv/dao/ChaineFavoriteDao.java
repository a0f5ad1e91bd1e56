package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;

import java.util.ArrayList;

/**
 * Favourites of chaines are keyed by chaineId, userId and playlistId. Every method except
 * insertFavorite takes the user and playlist pair.
 */
public interface ChaineFavoriteDao {

    void insertFavorite(ChaineFavoriteEntity favorite);

    void removeFavorite(int chaineId, long userId, long playlistId);

    ArrayList getAllFavorites(long userId, long playlistId);

    ArrayList getFavoritesByUser(long userId, long playlistId);

    boolean isFavorite(int chaineId, long userId, long playlistId);

    ArrayList getFavoritesByChaine(int chaineId, long userId, long playlistId);

    int countFavorites(long userId, long playlistId);

    void updateDisplayOrder(int chaineId, int displayOrder, long userId, long playlistId);

    void clearFavorites(long userId, long playlistId);

    ArrayList getFavoriteList(long userId, long playlistId);
}
