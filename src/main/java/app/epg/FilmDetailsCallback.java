/*
 * Handles three background results for the film details screen, chosen by the kind code. Kind 0
 * copies a server JSON response into the activity's film, queues a database write and posts a UI
 * refresh. Kind 1 takes the saved playback progress and launches the player, adding resume data
 * when a resume applies. Any other kind applies a loaded progress and favourite pair to the
 * screen. All three read and write the activity's fields directly, so the activity must already
 * hold its film and identifiers.
 */
package app.epg;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class FilmDetailsCallback implements Consumer {
   public final int kind;
   public final FilmDetailsActivity activity;

   public FilmDetailsCallback(FilmDetailsActivity activity, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void accept(Object result) {
      FilmDetailsActivity activity = this.activity;
      switch(this.kind) {
         case 0:
            JSONObject finalResult = (JSONObject)result;
            if (finalResult == null) {
               // Pas de réponse : rien à mettre à jour
            } else {
               FilmEntity film = activity.film;
               try {
                  if (finalResult.has("info")) {
                     JSONObject info = finalResult.getJSONObject("info");
                     // Each optString takes the field's current value as its default, so a key
                     // missing from info leaves that field unchanged; each JSON key goes into the
                     // field written beside it.
                     film.coverUrl = info.optString("movie_image", film.coverUrl);
                     film.imdbId = info.optString("cover_big", film.imdbId);
                     film.epgChannelId = info.optString("youtube_trailer", film.epgChannelId);
                     film.cast = info.optString("director", film.cast);

                     // Vérifier si "cast" est défini
                     String castList = info.optString("cast", "");
                     if (!TextUtils.isEmpty(castList)) {
                        // The list is split only on comma plus space, so names joined by a bare
                        // comma stay one entry; for A, B, C, D the loop keeps A, B, C.
                        String[] castArray = castList.split(", ");
                        StringBuilder limitedCast = new StringBuilder();

                        // Ajouter au plus trois noms
                        for (int i = 0; i < Math.min(3, castArray.length); i++) {
                           if (i > 0) {
                              limitedCast.append(", ");
                           }
                           limitedCast.append(castArray[i]);
                        }

                        // limitedCast ne contient que les trois premiers noms
                        film.trailerUrl = limitedCast.toString();
                     }
                     film.backdropUrl = info.optString("genre", film.backdropUrl);
                     film.country2 = info.optString("duration", film.country2);
                     film.subtitle = info.optString("releasedate", film.subtitle);
                     film.description = info.optString("plot", film.description);
                     film.director = info.optString("rating", film.director);
                  }

                  // Traiter 'movie_data'
                  if (finalResult.has("movie_data")) {
                     JSONObject movieData = finalResult.getJSONObject("movie_data");
                     String addedString = movieData.optString("added", "");
                     if (!TextUtils.isEmpty(addedString)) {
                        try {
                           // Only a whole decimal number is accepted; any other text logs a
                           // warning and keeps the previous year.
                           film.year = Integer.parseInt(addedString);
                        } catch (NumberFormatException e) {
                           Log.w("FilmDetailsActivity", "applyApiResponseToFilm: impossible de parser la date 'added': " + addedString, e);
                        }
                     }
                     film.duration = movieData.optString("container_extension", film.duration);
                  }

               } catch (JSONException e) {
                  // A parsing error stops the remaining assignments but keeps the ones already
                  // made, and the film is still saved and shown below.
                  Log.w("FilmDetailsActivity", "applyApiResponseToFilm: erreur de parsing JSON", e);
               }

               FilmEntity updatedFilm = activity.film;

               // Écriture via l'executor si la base est disponible
               if (activity.database != null) {
                  // Task code 18 receives the updated film; no write is queued when the database
                  // is null, but the UI refresh below still runs.
                  activity.executor.execute(new TaskRunnable(activity, updatedFilm, 18));
               }

               // Mise à jour de l'UI via le handler
               activity.handler.post(new FilmDetailsRunnable(activity, 3));
            }
            break;
         case 1:
            FilmProgressEntity progress = (FilmProgressEntity)result;

            Intent intent = new Intent(activity, VideoPlayerActivity.class);
            // The player gets the stream id, the title, originalTitle as the video URL, and the
            // user and playlist ids from the activity.
            intent.putExtra("filmId", activity.film.streamId);
            intent.putExtra("filmName", activity.title);
            intent.putExtra("videoUrl", activity.originalTitle);
            intent.putExtra("userId", activity.userId);
            intent.putExtra("playlistId", activity.playlistId);
            
            // Transmettre les paramètres de connexion s'ils sont disponibles
            String serverUrl = activity.getIntent().getStringExtra("serverUrl");
            String username = activity.getIntent().getStringExtra("username");
            String password = activity.getIntent().getStringExtra("password");
            
            if (serverUrl != null) {
               intent.putExtra("serverUrl", serverUrl);
            }
            if (username != null) {
               intent.putExtra("username", username);
            }
            if (password != null) {
               intent.putExtra("password", password);
            }
            // Reprise de lecture si une progression non terminée existe
            if (progress != null && progress.getProgress() > 0 && progress.getDuration() > 0 && !progress.isWatched()) {
               long position = progress.getProgress();
               intent.putExtra("start_position", position);
               intent.putExtra("should_resume", true);
            }

            // Effectuer le lancement
            activity.startActivityForResult(intent, 1001);
            break;
         default:
            Pair resultPair = (Pair)result;
            // The pair comes from background work, so the screen update is skipped once the
            // activity is finishing or destroyed.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
               long startTime = System.currentTimeMillis();
               Log.d("FilmDetailsActivity", "[PERF UI] Mise à jour UI Progression/Favoris START");

               FilmProgressEntity loadedProgress = (FilmProgressEntity)resultPair.first;

               // Mettre à jour l'état du favori
               activity.isFavorite = (Boolean)resultPair.second;
               activity.updateFavoriteButton();

               // Mettre à jour la progression
               activity.updateWatchProgress(loadedProgress);
               activity.trailerButton.setVisibility(View.VISIBLE);

               long endTime = System.currentTimeMillis();
               Log.d("FilmDetailsActivity", "[PERF UI] Mise à jour UI Progression/Favoris FIN: " + (endTime - startTime) + " ms");
            } else {
               Log.w("FilmDetailsActivity", "loadProgression/Favoris: Activité détruite avant la fin, abandon.");
            }
            break;
      }
   }
}
