/*
 * A single Function whose mode, fixed at construction, picks one of many small mappings. They pull
 * an id or name out of an item, create new empty lists, sets or maps, log a throwable and return
 * null, start a session task on an executor, check a login JSON response, or coerce a value to a
 * JSON array. The mappings share no state, and each call depends only on mode and its argument.
 */
package app.util;

import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.epg.FavoriteChannelItem;
import app.session.SessionManager2;
import app.session.SessionTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MappingFunction implements Function {
    /**
     * Picks the branch in apply. Values above 22 reach the default branch, which casts to String
     * and returns a new empty list.
     */
    public final int mode;

    public MappingFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        switch (mode) {
            case 0:
                final String key = (String) obj;
                // Each call returns a new empty list, so no two results share storage. A
                // non-String argument fails the cast.
                return new ArrayList<>();
            case 1:
                // Modes 1 and 3 map a favourite item to its channel's tvg id. A null channel
                // raises NullPointerException.
                return ((FavoriteChannelItem) obj).channel.tvgId;
            case 2:
                return ((EPGEntity) obj).channelName;
            case 3:
                return ((FavoriteChannelItem) obj).channel.tvgId;
            case 4:
                final Throwable throwable = (Throwable) obj;
                int i = FilmDetailsActivity.DEFAULT_INDEX;
                // Logs the failure and returns null, so a null value takes the place of the error.
                Log.w("FilmDetailsActivity", "startMetadataFetch: erreur API lors de la récupération des détails film", throwable);
                return null;
            case 5:
                return ((GroupEntity) obj).getOriginalName();
            case 6:
                final Throwable throwable2 = (Throwable) obj;
                DecelerateInterpolator DECELERATE = FilmsActivity.DECELERATE;
                Log.w("FilmsActivity", "ensureSerieDetails: API error", throwable2);
                return null;
            case 7:
                final Throwable throwable3 = (Throwable) obj;
                DecelerateInterpolator DECELERATE2 = FilmsActivity.DECELERATE;
                Log.w("FilmsActivity", "ensureFilmDetails: API error", throwable3);
                return null;
            case 8:
                // Modes 8, 9 and 10 accept an Integer and return a new empty list.
                final Integer integer = (Integer) obj;
                com.bumptech.glide.request.RequestOptions DEFAULT_REQUEST_OPTIONS = SerieDetailsActivity.DEFAULT_REQUEST_OPTIONS;
                return new ArrayList<>();
            case 9:
                final Integer integer2 = (Integer) obj;
                com.bumptech.glide.request.RequestOptions DEFAULT_REQUEST_OPTIONS2 = SerieDetailsActivity.DEFAULT_REQUEST_OPTIONS;
                return new ArrayList<>();
            case 10:
                final Integer integer3 = (Integer) obj;
                return new ArrayList<>();
            case 11:
                final SessionManager2 sessionManager = (SessionManager2) obj;
                // Starts the session task asynchronously on the manager's own executor and returns
                // the future itself, not its result.
                CompletableFuture supplyAsync = CompletableFuture.supplyAsync(new SessionTask(sessionManager, 0), sessionManager.executor);
                return supplyAsync;
            case 12:
                final Throwable throwable4 = (Throwable) obj;
                Log.e("FilmsHistoryAdapter", "Erreur lors de l'appel API pour le film", throwable4);
                return null;
            case 13:
                final Throwable throwable5 = (Throwable) obj;
                Log.e("FilmsHistoryAdapter", "Erreur lors de l'appel API pour la série", throwable5);
                return null;
            case 14:
                // Anything other than a JSON object counts as a failed login.
                if (!(obj instanceof JSONObject)) {
                    throw new RuntimeException("AUTHENTICATION_FAILED");
                }
                final JSONObject json = (JSONObject) obj;
                // A present, non-null user_info decides the outcome. server_info alone is accepted
                // only when user_info is absent or JSON null.
                if (json.has("user_info") && !json.isNull("user_info")) {
                    final JSONObject userInfo = json.optJSONObject("user_info");
                    // If user_info is not an object, the server_info check is skipped and
                    // authentication fails.
                    if (userInfo != null) {
                        final String status = userInfo.optString("status", "");
                        // Accepted when the status is "active" in any letter case, empty or
                        // missing, or whenever user_info has a username field. Example: status
                        // "Expired" together with a username field is still accepted.
                        if ("Active".equalsIgnoreCase(status) || "active".equalsIgnoreCase(status) || status.isEmpty() || userInfo.has("username")) {
                            return json;
                        }
                        // Each rejected status gets its own message code, so callers can tell the
                        // cases apart by the exception message.
                        if ("Expired".equalsIgnoreCase(status)) {
                            throw new RuntimeException("EXPIRED_ACCOUNT");
                        }
                        if ("Disabled".equalsIgnoreCase(status) || "Banned".equalsIgnoreCase(status)) {
                            throw new RuntimeException("DISABLED_ACCOUNT");
                        }
                        // Any other status, for example "Suspended", is reported as invalid
                        // credentials.
                        throw new RuntimeException("INVALID_CREDENTIALS");
                    }
                } else if (json.has("server_info") && !json.isNull("server_info")) {
                    return json;
                }
                throw new RuntimeException("AUTHENTICATION_FAILED");
            case 15:
                // Modes 15 to 20 coerce the value to a JSONArray. Anything else, including null,
                // becomes a new empty array.
                return obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
            case 16:
                return obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
            case 17:
                return obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
            case 18:
                return obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
            case 19:
                return obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
            case 20:
                return obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
            case 21:
                final String str = (String) obj;
                // A concurrent set backed by a ConcurrentHashMap, so several threads can add to it
                // without external locking.
                Set set = Collections.newSetFromMap(new ConcurrentHashMap<>());
                return set;
            case 22:
                final String str2 = (String) obj;
                // A new concurrent map on each call.
                Map map = new ConcurrentHashMap<>();
                return map;
            default:
                final String str3 = (String) obj;
                return new ArrayList<>();
        }
    }
}
