/*
 * Runs database work for a FilmDetailsActivity and hands each result back to the UI thread. Mode 0
 * and the default branch read the film's progress for the current user and playlist, then post a
 * SaveProgressTask flagged 1 or 0. Mode 1 toggles the favorite row, updates isFavorite and
 * FavoritesManager, and posts a follow-up through the activity's handler.
 */
package app.epg;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;

public final class FilmDetailsRunnable2 implements Runnable {
    public final int mode;
    public final FilmDetailsActivity activity;
    public final int movieId;

    /**
     * The first int is the movie id and the second selects the mode.
     */
    public FilmDetailsRunnable2(FilmDetailsActivity filmDetailsActivity, int i, int i2) {
        this.mode = i2;
        this.activity = filmDetailsActivity;
        this.movieId = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FilmDetailsActivity filmDetailsActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i = this.movieId;
                int i2 = FilmDetailsActivity.DEFAULT_INDEX;
                try {
                    FilmProgressEntity filmProgressEntity = filmDetailsActivity.database.getFilmProgressDao().getFilmProgress(i, filmDetailsActivity.userId, filmDetailsActivity.playlistId);
                    filmDetailsActivity.runOnUiThread(new SaveProgressTask(filmDetailsActivity, filmProgressEntity, 1));
                } catch (Exception e) {
                    // If the progress read fails, mode 0 posts FilmDetailsRunnable mode 0 in place
                    // of the progress task.
                    filmDetailsActivity.runOnUiThread(new FilmDetailsRunnable(filmDetailsActivity, 0));
                }
                return;
            case 1:
                int i3 = this.movieId;
                int i4 = FilmDetailsActivity.DEFAULT_INDEX;
                try {
                    boolean z = filmDetailsActivity.isFavorite;
                    // The new state is computed first, but isFavorite changes only after the add
                    // or remove succeeds. A thrown exception leaves the flag as it was and posts a
                    // TaskRunnable that carries the error.
                    boolean z2 = !z;
                    if (!z) {
                        MovieFavoriteEntity movieFavoriteEntity = new MovieFavoriteEntity(filmDetailsActivity.userId, filmDetailsActivity.playlistId, i3);
                        filmDetailsActivity.database.getMovieFavoriteDao().addFavorite(movieFavoriteEntity);
                    } else {
                        filmDetailsActivity.database.getMovieFavoriteDao().removeFavorite(i3, filmDetailsActivity.userId, filmDetailsActivity.playlistId);
                    }
                    filmDetailsActivity.isFavorite = z2;
                    FavoritesManager.getInstance3(filmDetailsActivity).scheduleFilmUpdate(i3, filmDetailsActivity.isFavorite);
                    filmDetailsActivity.handler.post(new FilmDetailsRunnable(filmDetailsActivity, 4));
                    return;
                } catch (Exception e2) {
                    filmDetailsActivity.handler.post(new TaskRunnable(filmDetailsActivity, e2, 17));
                    return;
                }

            default:
                int i5 = this.movieId;
                int i6 = FilmDetailsActivity.DEFAULT_INDEX;
                try {
                    // In the default branch, a failed read is swallowed and nothing is posted.
                    FilmProgressEntity filmProgressEntity2 = filmDetailsActivity.database.getFilmProgressDao().getFilmProgress(i5, filmDetailsActivity.userId, filmDetailsActivity.playlistId);
                    filmDetailsActivity.runOnUiThread(new SaveProgressTask(filmDetailsActivity, filmProgressEntity2, 0));
                } catch (Exception e3) {
                }
        }
    }
}
