/*
 * Consumer that applies asynchronous results to three different owners, chosen by kind. Kind 0
 * takes a series' current favorite flag, flips it through FavoritesManager and reports the new
 * state back to SerieDetailsActivity. Kind 1 takes a VOD info JSON reply, copies its details into
 * a FilmEntity, caches video and audio stream data in per-film SharedPreferences, saves the entity
 * and notifies VideoPlayerActivity. Any other kind shows or hides the favorite icon of a
 * FilmHistoryAdapter row. context, extra and itemId hold the owner, its helper object and the id
 * the result belongs to.
 */
package app.epg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.adapters.FilmHistoryAdapter;
import app.adapters.FilmViewHolder;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResultConsumer implements Consumer {
    public final Object context;
    public final Object extra;
    public final int itemId;
    public final int kind;

    /**
     * General constructor: the meaning and expected types of obj and obj2 depend on kind, and
     * mismatched types fail with ClassCastException in accept.
     */
    public ResultConsumer(Object obj, Object obj2, int i, int i2) {
        this.kind = i2;
        this.context = obj;
        this.extra = obj2;
        this.itemId = i;
    }

    /**
     * Shortcut for the favorite toggle: it fixes kind 0, with the activity as context and the
     * FavoritesManager as extra.
     */
    public ResultConsumer(SerieDetailsActivity serieDetailsActivity, int i, FavoritesManager favoritesManager) {
        this.kind = 0;
        this.context = serieDetailsActivity;
        this.itemId = i;
        this.extra = favoritesManager;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                // The incoming Boolean is the state before the toggle, so z, its negation, is the
                // state being set.
                Boolean bool = (Boolean) obj;
                Object requestOptions = SerieDetailsActivity.DEFAULT_REQUEST_OPTIONS;
                SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) this.context;
                int i = this.itemId;
                boolean z = !bool.booleanValue();
                StringBuilder sb = new StringBuilder("[FAVORI] toggleFavorite: S\u00e9rie ");
                sb.append(i);
                sb.append(" ancien \u00e9tat=");
                sb.append(bool);
                sb.append(", nouvel \u00e9tat=");
                androidx.recyclerview.widget.j.v(sb, z, "SerieDetailsActivity");
                FavoritesManager favoritesManager = (FavoritesManager) this.extra;
                // Adding uses FavoriteUpdateTask variant 5 and removing uses variant 3; both run
                // on the manager's executor rather than on this thread.
                if (!bool.booleanValue()) {
                    favoritesManager.getClass();
                    favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, i, 5));
                } else {
                    favoritesManager.getClass();
                    favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, i, 3));
                }
                // The result Intent carries the series id and the new state with RESULT_OK,
                // passing them back to whichever activity started this one for a result.
                Intent intent = new Intent();
                intent.putExtra("serieId", i);
                intent.putExtra("isFavorite", z);
                serieDetailsActivity.setResult(-1, intent);
                // The UI change for the new state runs on the UI thread through UiActionRunnable
                // variant 8.
                serieDetailsActivity.runOnUiThread(new androidx.media3.exoplayer.audio.UiActionRunnable(8, serieDetailsActivity, z));
                return;
            case 1:
                FilmEntity filmEntity = (FilmEntity) this.extra;
                JSONObject jSONObject = (JSONObject) obj;
                String[] optionNames = VideoPlayerActivity.FORCED_KEYWORDS;
                VideoPlayerActivity videoPlayerActivity = (com.albevo.wave_iptv.VideoPlayerActivity) this.context;
                videoPlayerActivity.getClass();
                try {
                    // A null reply, or one without info, is only logged; nothing is changed or
                    // saved.
                    if (jSONObject != null && jSONObject.has("info")) {
                        JSONObject jSONObject2 = jSONObject.getJSONObject("info");
                        // coverUrl keeps its current value when movie_image is absent, while the
                        // fields set below fall back to an empty string and so overwrite earlier
                        // values.
                        filmEntity.coverUrl = jSONObject2.optString("movie_image", filmEntity.coverUrl);
                        if (jSONObject2.has("backdrop_path")) {
                            // backdrop_path may be a JSON array, of which only the first element
                            // is used and only if the array is non-empty, or a plain string. Any
                            // other type leaves imdbId as it was.
                            Object obj2 = jSONObject2.get("backdrop_path");
                            if (obj2 instanceof JSONArray) {
                                JSONArray jSONArray = (JSONArray) obj2;
                                if (jSONArray.length() > 0) {
                                    filmEntity.imdbId = jSONArray.optString(0, "");
                                }
                            } else if (obj2 instanceof String) {
                                filmEntity.imdbId = (String) obj2;
                            }
                        }
                        filmEntity.epgChannelId = jSONObject2.optString("youtube_trailer", "");
                        filmEntity.cast = jSONObject2.optString("director", "");
                        filmEntity.trailerUrl = jSONObject2.optString("cast", "");
                        filmEntity.backdropUrl = jSONObject2.optString("genre", "");
                        filmEntity.country2 = jSONObject2.optString("duration", "");
                        filmEntity.subtitle = jSONObject2.optString("releasedate", "");
                        filmEntity.director = jSONObject2.optString("rating", "");
                        filmEntity.description = jSONObject2.optString("plot", "");
                        if (jSONObject2.has("video")) {
                            Object obj3 = jSONObject2.get("video");
                            if (obj3 instanceof JSONObject) {
                                JSONObject jSONObject3 = (JSONObject) obj3;
                                // Stream details go to a SharedPreferences file named per film,
                                // for example video_cache_42 for itemId 42, so each film keeps its
                                // own cache.
                                SharedPreferences.Editor edit = videoPlayerActivity.getSharedPreferences("video_cache_" + this.itemId, 0).edit();
                                edit.putString("codec_name", jSONObject3.optString("codec_name", ""));
                                edit.putString("codec_long_name", jSONObject3.optString("codec_long_name", ""));
                                edit.putString("width", jSONObject3.optString("width", ""));
                                edit.putString("height", jSONObject3.optString("height", ""));
                                edit.putString("r_frame_rate", jSONObject3.optString("r_frame_rate", ""));
                                edit.putString("pix_fmt", jSONObject3.optString("pix_fmt", ""));
                                // Each tag prefers the -eng key and falls back to the plain key,
                                // then to an empty string. With tags {"BPS": "5000"}, BPS is
                                // stored as "5000".
                                if (jSONObject3.has("tags") && (jSONObject3.get("tags") instanceof JSONObject)) {
                                    JSONObject jSONObject4 = jSONObject3.getJSONObject("tags");
                                    edit.putString("BPS", jSONObject4.optString("BPS-eng", jSONObject4.optString("BPS", "")));
                                    edit.putString("DURATION", jSONObject4.optString("DURATION-eng", jSONObject4.optString("DURATION", "")));
                                    edit.putString("NUMBER_OF_FRAMES", jSONObject4.optString("NUMBER_OF_FRAMES-eng", jSONObject4.optString("NUMBER_OF_FRAMES", "")));
                                }
                                // apply writes the preferences asynchronously. A video value that
                                // is not an object writes nothing and logs nothing.
                                edit.apply();
                            }
                        } else {
                            Log.w("VideoPlayerActivity", "La cl\u00e9 'video' est manquante dans la r\u00e9ponse API (filmId: " + this.itemId + ").");
                        }
                        if (jSONObject2.has("audio")) {
                            Object obj4 = jSONObject2.get("audio");
                            if (obj4 instanceof JSONObject) {
                                JSONObject jSONObject5 = (JSONObject) obj4;
                                // Audio data is cached the same way in audio_cache_<itemId>, with
                                // language and title also taken from the tags.
                                SharedPreferences.Editor edit2 = videoPlayerActivity.getSharedPreferences("audio_cache_" + this.itemId, 0).edit();
                                edit2.putString("codec_name", jSONObject5.optString("codec_name", ""));
                                edit2.putString("codec_long_name", jSONObject5.optString("codec_long_name", ""));
                                edit2.putString("sample_rate", jSONObject5.optString("sample_rate", ""));
                                edit2.putString("channels", jSONObject5.optString("channels", ""));
                                edit2.putString("channel_layout", jSONObject5.optString("channel_layout", ""));
                                edit2.putString("bit_rate", jSONObject5.optString("bit_rate", ""));
                                if (jSONObject5.has("tags") && (jSONObject5.get("tags") instanceof JSONObject)) {
                                    JSONObject jSONObject6 = jSONObject5.getJSONObject("tags");
                                    edit2.putString("language", jSONObject6.optString("language", ""));
                                    edit2.putString("title", jSONObject6.optString("title", ""));
                                    edit2.putString("BPS", jSONObject6.optString("BPS-eng", jSONObject6.optString("BPS", "")));
                                    edit2.putString("DURATION", jSONObject6.optString("DURATION-eng", jSONObject6.optString("DURATION", "")));
                                }
                                edit2.apply();
                            }
                        } else {
                            Log.w("VideoPlayerActivity", "La cl\u00e9 'audio' est manquante dans la r\u00e9ponse API (filmId: " + this.itemId + ").");
                        }
                        // The entity is saved through the film DAO on the thread running this
                        // consumer, and the follow-up VideoPlayerTask2 variant 12 is posted to the
                        // activity's handler.
                        AppDatabase.getInstance(videoPlayerActivity.getApplicationContext()).getFilmDao().updateFilm(filmEntity);
                        videoPlayerActivity.handler.post(new VideoPlayerTask2(videoPlayerActivity, 12));
                        return;
                    }
                    Log.w("VideoPlayerActivity", "R\u00e9ponse API pour getVodInfo (filmId: " + this.itemId + ") ne contient pas la cl\u00e9 'info' ou la r\u00e9ponse est nulle.");
                    return;
                } catch (JSONException e) {
                    Log.e("VideoPlayerActivity", "Erreur lors du parsing des d\u00e9tails du film (filmId: " + this.itemId + ")", e);
                    return;
                }
            default:
                Boolean bool2 = (Boolean) obj;
                FilmHistoryAdapter filmHistoryAdapter = (FilmHistoryAdapter) this.context;
                FilmViewHolder filmViewHolder = (FilmViewHolder) this.extra;
                // The holder's adapter position includes the clear button row when showClearButton
                // is set, so one is subtracted to index items; position 3 then maps to items[2].
                int adapterPosition = filmViewHolder.getAdapterPosition();
                if (filmHistoryAdapter.showClearButton) {
                    adapterPosition--;
                }
                // Out-of-range positions, such as that of a holder no longer bound, give null and
                // so an id of -1.
                Object obj5 = (adapterPosition < 0 || adapterPosition >= filmHistoryAdapter.items.size()) ? null : filmHistoryAdapter.items.get(adapterPosition);
                int i2 = -1;
                if (obj5 instanceof FilmEntity) {
                    i2 = ((FilmEntity) obj5).streamId;
                } else if (obj5 instanceof SerieEntity) {
                    i2 = ((SerieEntity) obj5).seriesId;
                }
                // The icon is changed only when the row still shows the item this result was
                // requested for, so a holder recycled to another film or series is left alone.
                if (i2 == this.itemId) {
                    // true makes the icon visible and false removes it from the layout.
                    filmViewHolder.favoriteIcon.setVisibility(!bool2.booleanValue() ? 8 : 0);
                    return;
                }
                return;
        }
    }
}
