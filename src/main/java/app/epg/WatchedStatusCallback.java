/*
 * Consumer whose kind field picks one of several unrelated callbacks; each casts owner, payload
 * and extra to the types its caller passed. Kind 0 forwards a Long to a runnable on the
 * FilmsActivity UI thread. Kind 1 and the default take a Boolean, show or hide a LinearLayout and
 * set its click listener. Kinds 2 to 4 take a favourite flag and add or remove a channel, film or
 * series favourite through a FavoritesManager, then update the search results adapter and show a
 * toast. Kinds 5 and 6 apply a JSONObject of metadata to an entity for an EpgLoader. Kind 7 fills
 * a series details screen from two futures.
 */
package app.epg;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.adapters.ClickHandler;
import app.adapters.FilmHistoryAdapter;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class WatchedStatusCallback implements Consumer {
    public final int kind;
    public final Object owner;
    public final Object extra;
    public final Object payload;

    /**
     * This constructor takes owner, extra, payload in that order, while the other one takes owner,
     * payload, extra, so which field an argument lands in depends on the constructor used.
     */
    public WatchedStatusCallback(EpgLoader adapter, Parcelable parcelable, String s, int i) {
        this.kind = i;
        this.owner = adapter;
        this.extra = parcelable;
        this.payload = s;
    }

    public WatchedStatusCallback(Object o, Object o1, Object o2, int i) {
        this.kind = i;
        this.owner = o;
        this.payload = o1;
        this.extra = o2;
    }

    @Override
    public final void accept(Object o) {
        // 8 is View.GONE, used by the row kinds when the Boolean is false.
        int hidden = 8;
        Object extra = this.extra;
        Object payload = this.payload;
        Object owner = this.owner;
        // Each kind is a separate callback sharing this class.
        switch (this.kind) {
            case 0:
                {
                    Long value = (Long) o;
                    DecelerateInterpolator interpolator = FilmsActivity.DECELERATE;
                    Activity activity = (FilmsActivity) owner;
                    activity.getClass();
                    // Passes the value with payload and extra as strings to FourSlotRunnable
                    // selector 13 on the UI thread.
                    activity.runOnUiThread(new androidx.media3.exoplayer.audio.FourSlotRunnable(13, activity, value, (String) payload,
                            (String) extra));
                    return;
                }
            case 1:
                {
                    Boolean flag = (Boolean) o;
                    FilmsAdapter adapter = (FilmsAdapter) owner;
                    // true gives VISIBLE (0) and false gives GONE (8); the click listener is set
                    // either way.
                    int visibility = flag.booleanValue() ? 0 : hidden;
                    View view = (LinearLayout) payload;
                    view.setVisibility(visibility);
                    view.setOnClickListener(new ItemClickListener(adapter, extra, 2));
                    return;
                }
            case 2:
                {
                    Boolean flag = (Boolean) o;
                    int filter = GlobalSearchActivity.FILTER_MOVIES;
                    GlobalSearchActivity activity = (GlobalSearchActivity) owner;
                    // favorite is the current state: true removes the channel (task selector 4)
                    // and false adds it (selector 1). When ensureSession returns false, nothing
                    // happens in either case.
                    boolean favorite = flag;
                    ChaineTVEntity entity = (ChaineTVEntity) extra;
                    FavoritesManager manager = (FavoritesManager) payload;
                    if (favorite) {
                        if (activity.ensureSession()) {
                            int id = entity.id;
                            manager.getClass();
                            FavoriteUpdateTask task = new FavoriteUpdateTask(manager, id, 4);
                            manager.executor.execute(task);
                            EpgLoader adapter = activity.resultsAdapter;
                            // The results adapter may be null; the favourite task has already been
                            // queued regardless.
                            if (adapter != null) {
                                adapter.updateChannelFavorite(entity.id, false);
                            }
                            Toast.makeText(activity,
                                    activity.getString(R.string.item_removed_from_favorites, entity.getDisplayName()), 0).show();
                        }
                    } else if (activity.ensureSession()) {
                        int id = entity.id;
                        manager.getClass();
                        FavoriteUpdateTask task = new FavoriteUpdateTask(manager, id, 1);
                        manager.executor.execute(task);
                        EpgLoader adapter = activity.resultsAdapter;
                        if (adapter != null) {
                            adapter.updateChannelFavorite(entity.id, true);
                        }
                        Toast.makeText(activity, activity.getString(R.string.item_added_to_favorites, entity.getDisplayName()), 0)
                                .show();
                    }
                    return;
                }
            case 3:
                {
                    Boolean flag = (Boolean) o;
                    int filter = GlobalSearchActivity.FILTER_MOVIES;
                    GlobalSearchActivity activity = (GlobalSearchActivity) owner;
                    boolean favorite = flag;
                    FilmEntity entity = (FilmEntity) extra;
                    FavoritesManager manager = (FavoritesManager) payload;
                    // Films use task selectors 2 to remove and 0 to add, keyed by streamId, and
                    // the toast shows entity.name.
                    if (favorite) {
                        if (activity.ensureSession()) {
                            int id = entity.streamId;
                            manager.getClass();
                            FavoriteUpdateTask task = new FavoriteUpdateTask(manager, id, 2);
                            manager.executor.execute(task);
                            EpgLoader adapter = activity.resultsAdapter;
                            if (adapter != null) {
                                adapter.updateFilmFavorite(entity.streamId, false);
                            }
                            Toast.makeText(activity, activity.getString(R.string.item_removed_from_favorites, entity.name),
                                    0).show();
                        }
                    } else if (activity.ensureSession()) {
                        int id = entity.streamId;
                        manager.getClass();
                        FavoriteUpdateTask task = new FavoriteUpdateTask(manager, id, 0);
                        manager.executor.execute(task);
                        EpgLoader adapter = activity.resultsAdapter;
                        if (adapter != null) {
                            adapter.updateFilmFavorite(entity.streamId, true);
                        }
                        Toast.makeText(activity, activity.getString(R.string.item_added_to_favorites, entity.name), 0)
                                .show();
                    }
                    return;
                }
            case 4:
                {
                    Boolean flag = (Boolean) o;
                    int filter = GlobalSearchActivity.FILTER_MOVIES;
                    GlobalSearchActivity activity = (GlobalSearchActivity) owner;
                    boolean favorite = flag;
                    SerieEntity entity = (SerieEntity) extra;
                    FavoritesManager manager = (FavoritesManager) payload;
                    // Series use task selectors 3 to remove and 5 to add, keyed by seriesId, and
                    // the toast shows extraInfo.
                    if (favorite) {
                        if (activity.ensureSession()) {
                            int id = entity.seriesId;
                            manager.getClass();
                            FavoriteUpdateTask task = new FavoriteUpdateTask(manager, id, 3);
                            manager.executor.execute(task);
                            EpgLoader adapter = activity.resultsAdapter;
                            if (adapter != null) {
                                adapter.updateSerieFavorite(entity.seriesId, false);
                            }
                            Toast.makeText(activity, activity.getString(R.string.item_removed_from_favorites, entity.extraInfo),
                                    0).show();
                        }
                    } else if (activity.ensureSession()) {
                        int id = entity.seriesId;
                        manager.getClass();
                        FavoriteUpdateTask task = new FavoriteUpdateTask(manager, id, 5);
                        manager.executor.execute(task);
                        EpgLoader adapter = activity.resultsAdapter;
                        if (adapter != null) {
                            adapter.updateSerieFavorite(entity.seriesId, true);
                        }
                        Toast.makeText(activity, activity.getString(R.string.item_added_to_favorites, entity.extraInfo), 0)
                                .show();
                    }
                    return;
                }
            case 5:
                {
                    SerieEntity entity = (SerieEntity) extra;
                    String key = (String) payload;
                    JSONObject info = (JSONObject) o;
                    EpgLoader adapter = (EpgLoader) owner;
                    // On success the entity is updated in the database and cached under the key,
                    // and the key moves from loadingKeys to loadedKeys before the main-thread
                    // post. On any exception the key only leaves loadingKeys and a retry is
                    // scheduled.
                    HashSet loading = adapter.loadingKeys;
                    try {
                        EpgLoader.applySerieInfo(entity, info);
                        adapter.database.getSerieDao().updateSerie(entity);
                        adapter.resultCache.put(key, entity);
                        adapter.loadedKeys.add(key);
                        loading.remove(key);
                        // A Handler on the main looper makes TaskRunnable selector 28 run on the
                        // main thread, whatever thread delivered this result.
                        new Handler(Looper.getMainLooper()).post(new TaskRunnable(adapter, key, 28));
                    } catch (Exception e) {
                        loading.remove(key);
                        adapter.scheduleRetry();
                    }
                    return;
                }
            case 6:
                {
                    FilmEntity entity = (FilmEntity) extra;
                    String key = (String) payload;
                    JSONObject info = (JSONObject) o;
                    EpgLoader adapter = (EpgLoader) owner;
                    adapter.getClass();
                    try {
                        Log.d("GlobalSearchAdapter", "Réponse API reçue pour le film " + entity.name);
                        adapter.applyFilmInfo(entity, info);
                        adapter.database.getFilmDao().updateFilm(entity);
                        // Unlike kind 5, success here leaves loadingKeys, resultCache and
                        // loadedKeys unchanged and passes the key and entity to
                        // MetadataLoadRunnable on the main thread.
                        new Handler(Looper.getMainLooper()).post(new MetadataLoadRunnable(adapter, key, entity));
                    } catch (Exception e) {
                        Log.e("GlobalSearchAdapter", "Erreur de traitement des données pour le film " + entity.name,
                                e);
                        // Only the failure path removes the key from loadingKeys before the retry
                        // is scheduled.
                        adapter.loadingKeys.remove(key);
                        adapter.scheduleRetry();
                    }
                    return;
                }
            case 7:
                {
                    CompletableFuture favoriteFuture = (CompletableFuture) payload;
                    CompletableFuture episodesFuture = (CompletableFuture) extra;
                    // The Void result is not read; the values come from the two futures. get()
                    // returns at once only if a future is already done, and blocks this thread
                    // otherwise.
                    Void result = (Void) o;
                    RequestOptions tag = SerieDetailsActivity.DEFAULT_REQUEST_OPTIONS;
                    SerieDetailsActivity activity = (SerieDetailsActivity) owner;
                    // All UI work is skipped once the activity is finishing or destroyed.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        Log.d("SerieDetailsActivity",
                                "loadEpisodesAndProgressAsync (UI) - Résultats combinés prêts. Mise à jour UI...");
                        try {
                            // A failure in either future makes get() throw ExecutionException, and
                            // the catch below posts the error runnable.
                            activity.sessionPending = (Boolean) favoriteFuture.get();
                            activity.episodesMap = (Map) episodesFuture.get();
                            StringBuilder builder = new StringBuilder("loadEpisodesAndProgressAsync (UI) - Favori: ")
                                    .append(activity.sessionPending).append(", Nb Épisodes: ");
                            Map episodes = activity.episodesMap;
                            Log.d("SerieDetailsActivity",
                                    builder.append(episodes != null ? episodes.values().stream().mapToInt(new IntValueExtractor(5)).sum() : 0)
                                    .append(", Nb Progressions chargées: ").append(activity.episodeProgressMap.size()).toString());
                            // setupStartResumeButton runs after setupSeasonAdapter, once
                            // episodesMap and the favourite state have been set from the futures.
                            activity.setFavoriteState(activity.sessionPending);
                            activity.setupSeasonAdapter();
                            Log.d("SerieDetailsActivity",
                                    "loadEpisodesAndProgressAsync (UI) - Appel final à setupStartResumeButton");
                            activity.setupStartResumeButton();
                            // The trailer button is shown only when every step above succeeded; an
                            // exception leaves it as it was.
                            activity.watchTrailerButton.setVisibility(0);
                        } catch (Exception e) {
                            Log.e("SerieDetailsActivity",
                                    "loadEpisodesAndProgressAsync (UI) - Erreur combinaison résultats / Mise à jour UI",
                                    e);
                            // runOnUiThread runs the runnable at once when already on the UI
                            // thread, and posts it otherwise.
                            activity.runOnUiThread(new SerieDetailsErrorRunnable(activity, 2));
                        }
                    }
                    return;
                }
            default:
                {
                    Boolean flag = (Boolean) o;
                    FilmHistoryAdapter adapter = (FilmHistoryAdapter) owner;
                    int visibility = flag.booleanValue() ? 0 : hidden;
                    View view = (LinearLayout) payload;
                    view.setVisibility(visibility);
                    // Same as kind 1, but for a FilmHistoryAdapter with ClickHandler selector 1.
                    view.setOnClickListener(new ClickHandler(adapter, extra, 1));
                    return;
                }
        }
    }
}
