/*
 * Consumer that receives an info response as a JSONObject and copies its values onto a film (kind
 * 0) or series (other kinds) entity, then queues a follow-up on the UI thread with the adapter,
 * entity, holder and activity. Parsing runs on whichever thread calls accept and changes the
 * entity in place; only the follow-up moves to the UI thread through runOnUiThread. A response
 * without "info" changes nothing and schedules nothing. A JSONException is logged and swallowed,
 * and any fields already assigned before it stay changed.
 */
package app.adapters;

import android.app.Activity;
import android.os.Parcelable;
import android.util.Log;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class InfoParser implements Consumer {
    public final int kind;
    public final FilmHistoryAdapter adapter;
    public final Parcelable entity;
    public final FilmsActivity activity;
    public final FilmViewHolder updater;


    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                // The kind must match the entity type, or this cast throws ClassCastException.
                FilmEntity filmEntity = (FilmEntity) this.entity;
                Activity activity = this.activity;
                FilmViewHolder updateListener = this.updater;
                FilmHistoryAdapter filmHistoryAdapter = this.adapter;
                try {
                    JSONObject jSONObject = (JSONObject) obj;
                    if (jSONObject.has("info")) {
                        JSONObject jsonObject = jSONObject.getJSONObject("info");
                        // Only this field falls back to its current value; every other optString
                        // below falls back to "", so a key missing from the response clears the
                        // existing value.
                        filmEntity.coverUrl = jsonObject.optString("movie_image", filmEntity.coverUrl);
                        filmEntity.imdbId = jsonObject.optString("cover_big", "");
                        filmEntity.epgChannelId = jsonObject.optString("youtube_trailer", "");
                        filmEntity.cast = jsonObject.optString("director", "");
                        String optString = jsonObject.optString("cast", "");
                        // The split is on exactly ", "; for example "A, B, C, D" keeps "A, B, C",
                        // and an empty string splits into one empty element, so the result is "".
                        String[] split = optString.split(", ");
                        // Keep at most the first three cast members
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < Math.min(3, split.length); i++) {
                            if (i > 0) {
                                sb.append(", ");
                            }
                            sb.append(split[i]);
                        }
                        filmEntity.trailerUrl = sb.toString();
                        filmEntity.backdropUrl = jsonObject.optString("genre", "");
                        filmEntity.country2 = jsonObject.optString("duration", "");
                        filmEntity.subtitle = jsonObject.optString("releasedate", "");
                        filmEntity.description = jsonObject.optString("plot", "");
                        // When "movie_data" is absent, year and the field set from
                        // container_extension keep their previous values.
                        if (jSONObject.has("movie_data")) {
                            JSONObject jsonObject2 = jSONObject.getJSONObject("movie_data");
                            String optString2 = jsonObject2.optString("added", "");
                            if (!optString2.isEmpty()) {
                                try {
                                    // A value with any non-digit character, or one beyond int
                                    // range, throws NumberFormatException and leaves year at 0,
                                    // the same as an empty value.
                                    filmEntity.year = Integer.parseInt(optString2);
                                } catch (NumberFormatException unused) {
                                    filmEntity.year = 0;
                                }
                            } else {
                                filmEntity.year = 0;
                            }
                            filmEntity.duration = jsonObject2.optString("container_extension", "");
                        }
                        // The follow-up runs only after every field above is set, so the UI step
                        // sees the complete entity.
                        activity.runOnUiThread(new androidx.media3.exoplayer.audio.FourSlotRunnable(21, filmHistoryAdapter, filmEntity, updateListener, activity));
                        return;
                    }
                    return;
                } catch (JSONException e) {
                    Log.e("FilmsHistoryAdapter", "Erreur lors du parsing JSON pour le film", e);
                    return;
                }
            default:
                SerieEntity serieEntity = (SerieEntity) this.entity;
                Activity activity2 = this.activity;
                FilmViewHolder updateListener2 = this.updater;
                FilmHistoryAdapter filmHistoryAdapter2 = this.adapter;
                try {
                    JSONObject jSONObject2 = (JSONObject) obj;
                    if (jSONObject2.has("info")) {
                        JSONObject jsonObject3 = jSONObject2.getJSONObject("info");
                        // As with films, only this field keeps its current value as fallback; the
                        // cast list is stored whole here, with no three-name limit.
                        serieEntity.groupTitle = jsonObject3.optString("cover", serieEntity.groupTitle);
                        serieEntity.director = jsonObject3.optString("backdrop_path", "");
                        serieEntity.genre = jsonObject3.optString("youtube_trailer", "");
                        serieEntity.extraMeta = jsonObject3.optString("director", "");
                        serieEntity.playlistName = jsonObject3.optString("cast", "");
                        serieEntity.backdropUrl = jsonObject3.optString("genre", "");
                        serieEntity.trailerUrl = jsonObject3.optString("releaseDate", "");
                        serieEntity.language = jsonObject3.optString("plot", "");
                        serieEntity.releaseYear = jsonObject3.optString("rating", "");
                        activity2.runOnUiThread(new androidx.media3.exoplayer.audio.FourSlotRunnable(22, filmHistoryAdapter2, serieEntity, updateListener2, activity2));
                        return;
                    }
                    return;
                } catch (JSONException e2) {
                    Log.e("FilmsHistoryAdapter", "Erreur lors du parsing JSON pour la série", e2);
                    return;
                }
        }
    }

    /**
     * kind 0 expects a FilmEntity and any other kind a SerieEntity as the parcelable.
     */
    public InfoParser(FilmHistoryAdapter filmHistoryAdapter, Parcelable parcelable, FilmsActivity filmsActivity, FilmViewHolder updateListener, int i) {
        this.kind = i;
        this.adapter = filmHistoryAdapter;
        this.entity = parcelable;
        this.activity = filmsActivity;
        this.updater = updateListener;
    }
}
