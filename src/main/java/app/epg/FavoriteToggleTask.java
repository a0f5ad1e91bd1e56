/*
 * Toggles a film or series favorite in the database and reports the result to the films screen.
 * Mode 0, built by the first constructor, checks that the database is available. It then wraps the
 * write in a second task, mode 1 for films or 2 for series, and runs that task through
 * FilmsActivity.runWithRetry. After the write it schedules the matching FavoritesManager update
 * and posts a UI update. The fields change meaning with the mode: target and payload hold the
 * activity and the item in mode 0, but the entity and the database in the write modes.
 */
package app.epg;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Parcelable;
import android.util.Log;

import app.background.ViewActionRunnable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

public final class FavoriteToggleTask implements Runnable {

  /**
   * 0 coordinates the toggle, 1 writes a film favorite, and any other value writes a series
   * favorite.
   */
  public final int mode;

  public final Object target;

  public final Object payload;

  public final boolean favorite;

  /**
   * Both timestamps go to the DAO unchanged, on add and on remove.
   */
  public final long createdAt;

  public final long updatedAt;

  public FavoriteToggleTask(FilmsActivity activity, Object current,
      boolean newState, long timestampMs, long updateTimestampMs) {
    this.mode = 0;
    this.target = activity;
    this.payload = current;
    this.favorite = newState;
    this.createdAt = timestampMs;
    this.updatedAt = updateTimestampMs;
  }

  public FavoriteToggleTask(boolean favorite, long createdAt, long updatedAt, Parcelable entity,
      AppDatabase db, int mode) {
    this.mode = mode;
    this.favorite = favorite;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
    this.target = entity;
    this.payload = db;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0 -> {
        FilmsActivity activity = (FilmsActivity) target;
        Object current = payload;

        // Every failure path reports through FilmsLoadErrorTask 11 on the UI thread: database
        // unavailable, no instance, locked, or any other exception.
        if (!AppDatabase.isAvailable(activity.getApplicationContext())) {
          // Each failure path reports through the same FilmsLoadErrorTask on the UI thread.
          activity.runOnUiThread(new FilmsLoadErrorTask(activity, 11));
        } else {
          AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());

          if (db == null) {
            activity.runOnUiThread(new FilmsLoadErrorTask(activity, 11));
          } else {
            try {
              // An item that is neither a FilmEntity nor a SerieEntity matches neither branch, so
              // nothing is written and nothing is posted.
              if (current instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) current;
                // Persist the change
                FilmsActivity.runWithRetry(new FavoriteToggleTask(favorite, createdAt, updatedAt, film,
                    db, 1));
                // Runs only after runWithRetry returns. If the write throws out of it, this call
                // and the UI update are skipped and a catch block reports the failure.
                FavoritesManager.peekInstance().scheduleFilmUpdate(film.streamId, favorite);

                activity.runOnUiThread(new ViewActionRunnable(activity, favorite, film, 5));
              } else if (current instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) current;
                // Persist the change
                FilmsActivity.runWithRetry(new FavoriteToggleTask(favorite, createdAt, updatedAt, serie,
                    db, 2));
                FavoritesManager.peekInstance().scheduleSerieUpdate(serie.seriesId, favorite);

                activity.runOnUiThread(new ViewActionRunnable(activity, favorite, serie, 6));
              }
            } catch (SQLiteDatabaseLockedException lockedError) {
              Log.w("FilmsActivity", "Favorite toggle ignored - database locked", lockedError);

              activity.runOnUiThread(new FilmsLoadErrorTask(activity, 11));
            } catch (Exception error) {
              Log.e("FilmsActivity", "Favorite toggle failed", error);

              activity.runOnUiThread(new FilmsLoadErrorTask(activity, 11));
            }
          }
        }
      }

      case 1 -> {
        AppDatabase db = (AppDatabase) payload;
        FilmEntity film = (FilmEntity) target;

        // Adding builds a new row from the timestamps and the stream id; removing passes the id
        // and the same timestamps to the DAO.
        if (favorite) {
          MovieFavoriteEntity movieFavoriteEntity = new MovieFavoriteEntity(createdAt, updatedAt,
              film.streamId);

          db.getMovieFavoriteDao().addFavorite(movieFavoriteEntity);
        } else {
          db.getMovieFavoriteDao().removeFavorite(film.streamId, createdAt, updatedAt);
        }
      }

      // Reached for mode 2 and any other value besides 0 and 1, so target must be a SerieEntity.
      default -> {
        AppDatabase db = (AppDatabase) payload;
        SerieEntity serie = (SerieEntity) target;

        if (favorite) {
          SerieFavoriteEntity serieFavoriteEntity = new SerieFavoriteEntity(createdAt,
              updatedAt, serie.seriesId);

          db.getSerieFavoriteDao().addFavorite(serieFavoriteEntity);
        } else {
          db.getSerieFavoriteDao().removeFavorite(serie.seriesId, createdAt, updatedAt);
        }
      }
    }
  }
} // end FavoriteToggleTask
