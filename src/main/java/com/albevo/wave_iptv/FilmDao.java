package com.albevo.wave_iptv;

import app.epg.GroupCountRow;
import app.epg.PositionState;

import java.util.ArrayList;
import java.util.List;

/**
 * Most queries are scoped by a user or account id and a playlist id.
 */
public interface FilmDao {

    void deleteFilms(List<Integer> filmIds, long userId, long playlistId);

    ArrayList<FilmEntity> getFilmsByCategory(long userId, long playlistId);

    FilmEntity findFilmById(int filmId);

    void insertFilm(FilmEntity film);

    FilmEntity findFilm(int filmId, long userId, long playlistId);

    ArrayList<FilmEntity> getFilmsByPage(long userId, long playlistId, long categoryId);

    ArrayList<FilmEntity> getFavoriteFilms(long userId, long playlistId);

    ArrayList<FilmEntity> getRecentFilms(long userId, long playlistId);

    ArrayList<FilmEntity> getWatchedFilms(long userId, long playlistId);

    /** All films of the user and playlist. */
    int countFilms(long userId, long playlistId);

    void updateFilm(FilmEntity film);

    /** Films of the user and playlist that are in movie_favorites. */
    int countFavorites(long userId, long playlistId);

    /** Films with a film_progress row marked watched (isWatched = 1) for the user and playlist. */
    int countWatched(long userId, long playlistId);

    /** Films of the user and playlist that have no watched progress row. */
    int countUnwatched(long userId, long playlistId);

    void insertFilms(List<FilmEntity> films);

    int countFilmEntries(long userId, long playlistId);

    ArrayList<PositionState> getFilmsWithPosters(long userId, long playlistId);

    /** Every stored film id (stream_id) of the user and playlist. */
    ArrayList<Integer> findAllIds(long userId, long playlistId);

    int getCount();

    boolean existsByUrl(String url);

    ArrayList<GroupCountRow> countGroupedByGroupId(long userId, long playlistId);

    ArrayList<FilmEntity> searchFilms(String query, long userId, int limit, long playlistId);

    void updateDuration(int filmId, long duration);

    int countFilmsInCategory(long userId, long playlistId, long groupId);

    ArrayList<FilmEntity> getFilmsPaged(long userId, long playlistId, long groupId, int limit, int offset);

    void markWatched(int filmId);

    ArrayList<FilmEntity> getFilmsByTitle(String group);

    ArrayList<FilmEntity> getFilmsByCount(int offset, long userId, long playlistId);

    ArrayList<FilmEntity> searchFilmsByName(String query, long userId, int limit, long playlistId);

    ArrayList<FilmEntity> searchFilmsByGenre(String query, long userId, int limit, long playlistId);

    ArrayList<FilmEntity> searchFilmsByActor(String query, long userId, int limit, long playlistId);

    ArrayList<FilmEntity> getFilmsBySource(String sourceUrl);

    ArrayList<FilmEntity> getFilmsByIds(long userId, long playlistId, ArrayList<Integer> ids);

    void updateProgress(int filmId, long progress);

    /**
     * Deletes in chunks of at most 900. For example, 2000 ids go as 900, 900 and 200, and 2000 is
     * returned. The count is ids passed, not rows confirmed deleted. An empty list returns 0. The
     * batches are subList views, so the list must not change size during the loop.
     */
    default int deleteFilmsInBatches(long userId, long playlist_id, ArrayList<Integer> filmIds) {
        if (filmIds.isEmpty()) return 0;

        int totalDeleted = 0;
        final int BATCH_SIZE = 900;

        // Process in batches of 900 entries
        for (int i = 0; i < filmIds.size(); i += BATCH_SIZE) {
            int endIndex = Math.min(i + BATCH_SIZE, filmIds.size());
            List<Integer> batch = filmIds.subList(i, endIndex);
            deleteFilms(batch, userId, playlist_id);
            totalDeleted += batch.size();
        }

        return totalDeleted;
    }
}
