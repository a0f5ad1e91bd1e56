package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

public interface SerieDao {

    SerieEntity findOne(int id, long playlistId, long playlistByPlaylist);

    ArrayList<SerieEntity> findAllInPlaylist(long playlistId, long playlistByPlaylist);

    void insertSerie(SerieEntity serie);

    void updateSerie(SerieEntity serie);

    void deleteSerie(SerieEntity serie);

    ArrayList<SerieEntity> findRecent(long playlistId, long playlistByPlaylist);

    ArrayList<SerieEntity> findPage(long playlistId, long categoryId, long playlistByPlaylist, int limit, int offset);

    int countByPlaylist(long playlistId, long playlistByPlaylist);

    ArrayList<SerieEntity> findByTitle(String title);

    boolean existsByUrl(String url);

    void deleteByUrl(String url);

    ArrayList<SerieEntity> searchSeries(String query, long playlistId, int playlistByPlaylist, long limit);

    ArrayList<SerieEntity> searchSeriesFiltered(String query, long playlistId, int playlistByPlaylist, long limit);

    ArrayList<SerieEntity> searchSeriesSorted(String query, long playlistId, int playlistByPlaylist, long limit);

    ArrayList<SerieEntity> searchSeriesPaged(String query, long playlistId, int playlistByPlaylist, long limit);

    ArrayList<SerieEntity> findAllSorted(long playlistId, long playlistByPlaylist);

    ArrayList<SerieEntity> findAllByGroup(long playlistId, long playlistByPlaylist);

    ArrayList<SerieEntity> findMatching(long categoryId, long playlistId, long playlistByPlaylist);

    ArrayList<SerieEntity> findAllActive(long playlistId, long playlistByPlaylist);

    ArrayList<SerieEntity> findByCategory(int categoryId, long playlistId, long playlistByPlaylist);

    int countAll(long playlistId, long playlistByPlaylist);

    int getCount();

    void insertAll(List<SerieEntity> list);

    ArrayList<SerieEntity> findAllCached(long playlistId, long playlistByPlaylist);

    int countMatching(long categoryId, long playlistId, long playlistByPlaylist);

    /**
     * Null, empty, non-numeric and out-of-int-range ids all throw NumberFormatException from
     * parseInt. They return null instead of propagating.
     */
    default SerieEntity findByIdString(String seriesId) {
        try {
            int safeSeriesId = Integer.parseInt(seriesId);
            return findById(safeSeriesId);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    SerieEntity findById(int seriesId);

    void updateBatch(List<SerieEntity> series, long playlistId, long playlistByPlaylist);

    ArrayList<SerieEntity> findByIds(long playlistId, long seriesId, ArrayList ids);

    // Processes the list in chunks of 900 rows
    default int insertInBatches(long playlistId, long seriesId, ArrayList<SerieEntity> series) {
        // An empty list returns 0 without calling updateBatch. A null list throws.
        if (series.isEmpty()) return 0;

        int totalInserted = 0;
        // For example, 2000 rows go out as 900, 900, then 200.
        int batchSize = 900;

        for (int i = 0; i < series.size(); i += batchSize) {
            // subList is a view backed by series, so series must not be structurally modified
            // until the loop ends.
            List<SerieEntity> subList = series.subList(i, Math.min(i + batchSize, series.size()));
            updateBatch(subList, playlistId, seriesId);
            // The total counts rows handed to updateBatch, not rows it confirms were written.
            totalInserted += subList.size();
        }
        return totalInserted;
    }

    int countRecent(long playlistId, long playlistByPlaylist);

    int countActive(long playlistId, long playlistByPlaylist);
}
