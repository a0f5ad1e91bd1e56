/*
 * Declares storage operations for a user's favorite channels in one playlist: adding an entity,
 * removing or testing one channel id, listing favorites as channel entities or ids, counting them,
 * setting display order and clearing them.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;

import java.util.ArrayList;

public interface ChaineFavoriteDao {

    void insertFavorite(ChaineFavoriteEntity entity);

    void removeFavorite(int chaineId, long userId, long playlistId);

    boolean isFavorite(int chaineId, long userId, long playlistId);

    ArrayList<ChaineTVEntity> getFavoriteChaines(long userId, long playlistId);

    ArrayList<ChaineTVEntity> getVisibleFavoriteChaines(long userId, long playlistId);

    ArrayList<ChaineTVEntity> getVisibleFavoriteChainesLimited(int limit, long userId, long playlistId);

    ArrayList<Integer> getFavoriteChaineIds(long userId, long playlistId);

    int countFavorites(long userId, long playlistId);

    /**
     * displayOrder is a plain int here, while ChaineFavoriteEntity holds it as a nullable Integer.
     */
    void updateFavoriteOrder(int chaineId, int displayOrder, long userId, long playlistId);

    void clearFavorites(long userId, long playlistId);
}
