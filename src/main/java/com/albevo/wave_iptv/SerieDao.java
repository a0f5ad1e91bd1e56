package com.albevo.wave_iptv;

import app.epg.GroupCountRow;
import app.epg.StateHolder;

import java.util.ArrayList;
import java.util.List;

public interface SerieDao {

    com.albevo.wave_iptv.SerieEntity findById(int id);

    SerieEntity findOne(int id, long email, long userId);

    ArrayList<SerieEntity> findByIds(long userId, long playlistId, ArrayList<Integer> serieIds);

    ArrayList<SerieEntity> findAllActive(long userId, long playlistId);

    ArrayList<SerieEntity> findLatestSeries(long userId, long playlistId);

    ArrayList<SerieEntity> findAllInPlaylist(long userId, long playlistId);

    ArrayList<StateHolder> findAllByGroup(long userId, long playlistId);

    ArrayList<SerieEntity> findByCategory(int page, long userId, long playlistId);

    ArrayList<SerieEntity> findPage(long userId, long playlistId, long groupId, int limit, int offset);

    ArrayList<SerieEntity> findByRange(long userId, long playlistId, long groupId);

    ArrayList<SerieEntity> findByTitle(String groupe);

    /** Every stored series id (series_id) of the user and playlist. */
    ArrayList<Integer> findAllIds(long userId, long playlistId);

    int countMatching(long userId, long playlistId, long groupId);

    int countAll(long userId, long playlistId);

    int countRecent(long userId, long playlistId);

    int countFavoriteSeries(long userId, long playlistId);

    int countWatchedSeries(long l1, long l2);

    /** Series of the user and playlist that have no watched progress row. */
    int countUnwatched(long userId, long playlistId);

    ArrayList<GroupCountRow> countGroupedByGroupId(long l1, long l2);

    int getCount();

    boolean existsByUrl(String url);

    ArrayList<SerieEntity> searchSeries(String query, long userId, int limit, long playlistId);

    ArrayList<SerieEntity> searchSeriesFiltered(String query, long userId, int limit, long playlistId);

    ArrayList<SerieEntity> searchSeriesSorted(String query, long userId, int limit, long playlistId);

    ArrayList<SerieEntity> searchSeriesPaged(String query, long userId, int limit, long email);

    void insertSerie(SerieEntity entity);

    void insertAll(List<SerieEntity> series);

    void updateSerie(SerieEntity serie);

    void deleteSerie(SerieEntity entity);

    void deleteSeries(List<Integer> actives, long userId, long playlistId);

    /** Sets isWatched = 1 on the series rows named serieName (nomSerie). */
    void markSerieWatched(String serieName);

    default SerieEntity findByIdString(String seriesId) {
        try {
            int safeSeriesId = Integer.parseInt(seriesId);
            return findById(safeSeriesId);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Deletes the given series ids in chunks of 900, so each statement stays under SQLite's limit
     * on parameters. For example, 2000 ids go out as 900, 900, then 200. Returns the number of ids
     * handed to deleteSeries, not rows it confirms were deleted; an empty list returns 0.
     */
    default int deleteSeriesInBatches(long userId, long playlistId, ArrayList<Integer> serieIds) {
        if (serieIds.isEmpty()) return 0;
        int totalDeleted = 0;
        int batchSize = 900;
        for (int i = 0; i < serieIds.size(); i += batchSize) {
            // subList is a view backed by serieIds, so the list must not change until the loop
            // ends.
            List<Integer> subList = serieIds.subList(i, Math.min(i + batchSize, serieIds.size()));
            deleteSeries(subList, userId, playlistId);
            totalDeleted += subList.size();
        }
        return totalDeleted;
    }
}
