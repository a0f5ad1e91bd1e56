/*
 * Receives the result of an asynchronous request and routes it by kind. Kinds 0 and 1 come from
 * the FilmsActivity constructor. They copy a JSON details response into a series or film entity,
 * hand the entity to a background task, and post a PostedTaskRunnable to the UI thread with the
 * item key and position. Other kinds, which the VideoPlayerActivity_TV constructor fixes at 2,
 * expect a Boolean and forward it to a PlayerSearchRunnable on the UI thread. The two constructors
 * give payload, itemKey and position different meanings, so every cast in accept relies on kind
 * matching the constructor used.
 */
package app.epg;

import android.os.Parcelable;
import android.util.Log;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consumer for FilmsActivity detail responses (kind 0: series, kind 1: films)
 * and for VideoPlayerActivity_TV results (other kinds).
 */
public final class DetailsConsumer implements Consumer {

    public final BaseActivity activity;
    /**
     * Holds the SerieEntity or FilmEntity for the FilmsActivity variant and the FavoritesManager
     * for the player variant; position likewise holds either an adapter position or an attempt
     * number.
     */
    public final Object payload;
    public final String itemKey;
    public final int position;
    public final int kind;

    /** FilmsActivity variant. */
    public DetailsConsumer(FilmsActivity activity, Parcelable entity, String key, int position, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = entity;
        this.itemKey = key;
        this.position = position;
    }

    /** VideoPlayerActivity_TV variant. */
    public DetailsConsumer(VideoPlayerActivity_TV activity, String streamLocator, FavoritesManager favoritesManager, int attempt) {
        // A fixed kind of 2 sends accept to the default branch whatever kinds the FilmsActivity
        // variant uses.
        this.kind = 2;
        this.activity = activity;
        this.itemKey = streamLocator;
        this.payload = favoritesManager;
        this.position = attempt;
    }

    @Override
    public final void accept(Object o) {
        final Object outerEntity = this.payload;
        final BaseActivity activity = this.activity;
        switch (kind) {
            case 0: {
                    // The payload must be a SerieEntity and o a JSONObject; a mismatch throws
                    // ClassCastException outside the try block, so neither task is started.
                    final SerieEntity entity = (SerieEntity) outerEntity;
                    final JSONObject response = (JSONObject) o;
                    final FilmsActivity a = (FilmsActivity) activity;
                    try {
                        // Without an info object the entity stays as it was, but the background
                        // task and the UI post still run.
                        if (response.has("info")) {
                            JSONObject info = response.getJSONObject("info");
                            // optString returns the given fallback for a missing key, so each
                            // field keeps its previous value when the response omits that key.
                            entity.groupTitle  = info.optString("cover", entity.groupTitle);
                            // The fields the series import fills (SerieEntity): backdrop in director,
                            // trailer in genre, genre in backdropUrl, release date in trailerUrl.
                            entity.director = info.optString("backdrop_path", entity.director);
                            entity.genre  = info.optString("youtube_trailer", entity.genre);
                            entity.extraMeta   = info.optString("director", entity.extraMeta);
                            entity.playlistName       = info.optString("cast", entity.playlistName);
                            entity.backdropUrl       = info.optString("genre", entity.backdropUrl);
                            entity.trailerUrl = info.optString("releaseDate", entity.trailerUrl);
                            entity.language    = info.optString("plot", entity.language);
                            entity.releaseYear       = info.optString("rating", entity.releaseYear);
                        }
                    } catch (JSONException e) {
                        // A parse error is only logged. Fields assigned before the failing call
                        // keep their new values and the rest keep their old ones; processing
                        // continues.
                        Log.w("FilmsActivity", "ensureSerieDetails: JSON parse error", e);
                    }
                    // Both calls come after parsing, so each receives the entity with whatever
                    // fields were updated.
                    a.runInBackground(new FilmsActivityTask3(a, entity, 4));
                    a.runOnUiThread(new com.google.firebase.firestore.local.PostedTaskRunnable(a, itemKey, entity, position, 2)); // 2 = Series
                    
                    break;
                }
            case 1: {
                    final FilmEntity entity = (FilmEntity) outerEntity;
                    final JSONObject response = (JSONObject) o;
                    final FilmsActivity a = (FilmsActivity) activity;
                    // One try covers both sections, so a JSONException while reading info also
                    // skips the movie_data section, while the tasks after the catch still run.
                    try {
                        // 1. Parsing précis des données "info" pour l'affichage UI
                        if (response.has("info")) {
                            JSONObject info = response.getJSONObject("info");
                            entity.coverUrl = info.optString("movie_image", entity.coverUrl);
                            entity.imdbId = info.optString("cover_big", entity.imdbId);
                            entity.epgChannelId = info.optString("youtube_trailer", entity.epgChannelId);
                            entity.cast = info.optString("director", entity.cast);
                            
                            // Only the first three cast names are kept after splitting on comma
                            // plus space; for "A, B, C, D" trailerUrl becomes "A, B, C". A missing
                            // or empty cast leaves trailerUrl unchanged. A list using commas
                            // without spaces stays a single part and is kept whole.
                            String castStr = info.optString("cast", "");
                            if (!castStr.isEmpty()) {
                                String[] parts = castStr.split(", ");
                                StringBuilder short_cast = new StringBuilder();
                                for (int i = 0; i < Math.min(3, parts.length); i++) {
                                    if (i > 0) short_cast.append(", ");
                                    short_cast.append(parts[i]);
                                }
                                entity.trailerUrl = short_cast.toString();
                            }
                            entity.backdropUrl = info.optString("genre", entity.backdropUrl);
                            entity.country2 = info.optString("duration", entity.country2);
                            entity.subtitle = info.optString("releasedate", entity.subtitle);
                            entity.description = info.optString("plot", entity.description);
                            
                        }

                        // 2. Extraction de "added" et "container_extension" depuis "movie_data"
                        if (response.has("movie_data")) {
                            JSONObject movieData = response.getJSONObject("movie_data");

                            // movie_data → added est stocké en tant que string
                            String addedStr = movieData.optString("added", "");
                            // A missing or empty value leaves year untouched. A value that is not
                            // a plain integer, such as "abc" or a number beyond int range, sets
                            // year to 0.
                            if (!addedStr.isEmpty()) {
                                try {
                                    entity.year = Integer.parseInt(addedStr);
                                } catch (NumberFormatException e) {
                                    entity.year = 0;
                                }
                            }
                            
                            // movie_data → container_extension
                            entity.duration = movieData.optString("container_extension", entity.duration);
                        }
                        
                    } catch (JSONException e) {
                        Log.w("FilmsActivity", "ensureFilmDetails: JSON parse error", e);
                    }
                    
                    a.runInBackground(new FilmActionTask(a, entity, 4));
                    
                    // Affichage sur le thread UI
                    a.runOnUiThread(new com.google.firebase.firestore.local.PostedTaskRunnable(a, itemKey, entity, position, 3)); // 3 = Films
                    
                    break;
                }
            default: {
                    // The Boolean is passed on as is, including null.
                    final Boolean success = (Boolean) o;
                    final VideoPlayerActivity_TV a = (VideoPlayerActivity_TV) activity;

                    final FavoritesManager favoritesManager = (FavoritesManager) outerEntity;
                    final int nextAttempt = position;
                    final String streamLocator = itemKey;
                    // No branch of accept touches views directly; the player work is posted to the
                    // UI thread like the detail updates above.
                    a.runOnUiThread(new androidx.media3.exoplayer.drm.PlayerSearchRunnable(a, success, streamLocator, favoritesManager, nextAttempt));
                    
                    break;
                }
        }
    }
}
