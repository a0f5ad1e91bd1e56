package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

public interface FilmDao {
    void insertFilm(FilmEntity film);

    /**
     * Most queries are scoped by a user or account id and a playlist id.
     */
    ArrayList<FilmEntity> getFilmList(long userId, long playlist_id);

    int getCount();

    ArrayList<FilmEntity> getFavoriteFilms(long userId, long playlist_id);

    ArrayList<FilmEntity> getRecentFilms(long userId, long playlist_id);

    FilmEntity findFilm(int id, long userId, long playListId);

    FilmEntity findFilmById(int id);

    void updateFilm(FilmEntity film);

    void setFilmFavorite(int id, long favTime);

    void markFilmWatched(int id, long time);

    ArrayList<FilmEntity> getFilmsByCategory(long id, long account_id, long playlist_id);

    ArrayList<FilmEntity> getFilmsByTitle(String titleC);

    int countFilms(long id, long playlistId);

    ArrayList<FilmEntity> getFilmsByCount(int max, long accountId, long playlistId);

    ArrayList<FilmEntity> getWatchedFilms(long id, long playlistId);

    int countWatched(long id, long playlistId);

    int countFavorites(long id, long playlistId);

    ArrayList<FilmEntity> searchFilmsByName(String query, long id, int year, long playListId);

    ArrayList<FilmEntity> searchFilmsByGenre(String g, long id, int year, long playListId);

    ArrayList<FilmEntity> searchFilmsByActor(String director, long id, int year, long playlistId);

    ArrayList<FilmEntity> searchFilms(String y, long id, int year, long playlistId);

    int countFilmsInCategory(long id, long listId, long categoryId);

    ArrayList<FilmEntity> getFilmsPaged(long id, long playlistId, long categoryId, int offset, int pageSize);

    int countFilmEntries(long id, long playlistId);

    ArrayList<FilmEntity> getFilmsByGenre(long accountId, long playlistId);

    ArrayList<FilmEntity> getFilmsWithoutPosters(long userId, long playlist_id);

    ArrayList<FilmEntity> getFilmsWithPosters(long userId, long playlist_id);

    boolean existsByUrl(String url);

    ArrayList<FilmEntity> getFilmsByIds(long userId, long playListId, ArrayList<String> filmUrls);

    void insertFilms(List<FilmEntity> entities);

    ArrayList<FilmEntity> getFilmsBySource(String source);

    void deleteFilms(List<FilmEntity> list, long userId, long playlist_id);

    /**
     * Deletes in chunks of at most 900. For example, 2000 entities go as 900, 900 and 200, and
     * 2000 is returned. The count is entities passed, not rows confirmed deleted. An empty list
     * returns 0. The batches are subList views, so the list must not change size during the loop.
     */
    default int deleteFilmsInBatches(long userId, long playlist_id, ArrayList<FilmEntity> entities) {
        if (entities.isEmpty()) return 0;

        int totalDeleted = 0;
        final int BATCH_SIZE = 900;

        // Process in batches of 900 entries
        for (int i = 0; i < entities.size(); i += BATCH_SIZE) {
            int endIndex = Math.min(i + BATCH_SIZE, entities.size());
            List<FilmEntity> batch = entities.subList(i, endIndex);
            deleteFilms(batch, userId, playlist_id);
            totalDeleted += batch.size();
        }

        return totalDeleted;
    }

    void deleteFilm(int filmId);


}
