/*
 * Keeps the app-wide favourites state: LiveData holders for channels, films and series, three
 * concurrent id sets, load flags with timestamps, and one worker thread. The single instance is
 * built lazily by getInstance3, and its constructor ties it to the session's user and playlist
 * LiveData. Membership queries wrap a SetContainsTask in a TaskRunnable and run one after another
 * on the executor. Favourite toggles are debounced per key on the main-thread Handler, so a
 * repeated call within the delay replaces the task still waiting.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.session.SessionManager2;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class FavoritesManager {
	/**
	 * Stays null until the first getInstance3 call, which assigns it under the class lock.
	 */
	public static FavoritesManager instance;
	/**
	 * The application context is kept rather than the caller's, so this process-long singleton
	 * does not hold on to an Activity.
	 */
	public final Context appContext;

    public final MutableLiveData<IndexFlag> favoriteChannels = new MutableLiveData<>();
    public final MutableLiveData<IndexFlag> favoriteFilms = new MutableLiveData<>();
    public final MutableLiveData<IndexFlag> favoriteSeries = new MutableLiveData<>();

    /**
     * Holds one waiting Runnable per key such as "channel_42_true", and is guarded by
     * synchronizing on the map itself.
     */
    public final HashMap<String, Runnable> pendingUpdates = new HashMap<>();
    /**
     * Bound to the main looper, so debounced tasks run on the UI thread whichever thread scheduled
     * them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * In milliseconds; each new call for a key restarts this window.
     */
    private static final long DEBOUNCE_DELAY = 120L;

    /**
     * Copy-on-write sets let one thread iterate over a snapshot while another writes, and
     * clearCache empties all three.
     */
    public final CopyOnWriteArraySet channelObservers = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet filmObservers = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet serieObservers = new CopyOnWriteArraySet<>();
    /** The cached favourite film ids: the film branches fill channelObservers (EpgLoader reads it). */
    public final CopyOnWriteArraySet favoriteFilmIds = channelObservers;

    public boolean channelsLoaded = false;
    public boolean filmsLoaded = false;
    public boolean seriesLoaded = false;

    /**
     * A value of -1 means not loaded, and clearCache restores it; series has no timestamp.
     */
    public long channelsLoadedAt = -1L;
    public long filmsLoadedAt = -1L;
    /**
     * A single thread, so queued queries run in submission order and never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public FavoritesManager(Context context) {
        this.appContext = context.getApplicationContext();

        // observeForever has no lifecycle owner, so these observers stay attached for as long as
        // the singleton lives.
        SessionManager2 sessionManager2 = SessionManager2.getInstance(context);
        // Kind 0 invalidates the cache on a user change and kind 1 on a playlist change.
        sessionManager2.userIdLiveData
                .observeForever(new FavoritesChangeListener(this, 0));
        sessionManager2.playlistIdLiveData
                .observeForever(new FavoritesChangeListener(this, 1));
    }

    /** Accès sans Context ; renvoie null si non initialisé. */
    public static synchronized FavoritesManager peekInstance() {
        // It logs an error but still returns null, so callers must check the result.
        if (instance == null) {
            Log.e("FavoritesManager", "FavoritesManager non initialisé. Utiliser getInstance(Context) d'abord.");
        }
        return instance;
    }

    /** Initialise si besoin puis renvoie le singleton. */
    public static synchronized FavoritesManager getInstance3(Context context) {
        // The check and the creation share the class lock, so concurrent first calls build one
        // manager; any context passed later is ignored.
        if (instance == null) {
            instance = new FavoritesManager(context);
        }
        return instance;
    }

    /** Exécute sur le thread UI si besoin. */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable has finished before this returns; otherwise it is only
        // posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** Invalide tout le cache favoris. */
    public final void clearCache() {
        // pendingUpdates and the LiveData values are left alone, so debounce tasks already posted
        // still run after the reset.
        channelsLoaded = false;
        filmsLoaded = false;
        seriesLoaded = false;
        channelsLoadedAt = -1L;
        filmsLoadedAt = -1L;
        // favoriteFilmIds refers to this same set, so it is emptied here too.
        channelObservers.clear();
        filmObservers.clear();
        serieObservers.clear();
        Log.d("FavoritesManager", "[CACHE] Invalidation du cache favoris");
    }

    public final void queryFavoriteFilm(int filmId, Consumer callback) {
        // Returns at once; the check waits on the single executor thread behind any earlier query.
        final SetContainsTask task = new SetContainsTask(this, filmId, callback, 1);
        final TaskRunnable taskRunnable = new TaskRunnable(this, task, 12);
        executor.execute(taskRunnable);
    }

    public final void queryFavoriteChannel(int chaineId, Consumer callback) {
        // Uses kind 0 and code 13, where the film query uses 1 and 12.
        final SetContainsTask task = new SetContainsTask(this, chaineId, callback, 0);
        final TaskRunnable taskRunnable = new TaskRunnable(this, task, 13);
        executor.execute(taskRunnable);
    }

    public final void scheduleChannelUpdate(int chaineId, boolean isFavorite) {
        // The target state is part of the key, so marking channel 42 on and then off gives
        // "channel_42_true" and "channel_42_false", two tasks that are not merged.
        String key = "channel_" + chaineId + "_" + isFavorite;
        synchronized (pendingUpdates) {
            Runnable existing = pendingUpdates.get(key);
            if (existing != null) {
                // A burst of calls within 120 ms ends in one run, 120 ms after the last call.
                mainHandler.removeCallbacks(existing);
                Log.d("FavoritesManager", "[DEBOUNCE] Mise à jour pour Chaine ID: " + chaineId + ", favori=" + isFavorite + " annulée car déjà en attente");
            }

            Runnable updateTask = new FavoriteDebounceTask(this, chaineId, isFavorite, key, 0);
            pendingUpdates.put(key, updateTask);
            mainHandler.postDelayed(updateTask, DEBOUNCE_DELAY);
            Log.d("FavoritesManager", "[DEBOUNCE] Mise à jour pour Chaine ID: " + chaineId + ", favori=" + isFavorite + " planifiée");
        }
    }

    public final void scheduleFilmUpdate(int filmId, boolean isFavorite) {
        // Same scheme as channels, with the "film_" prefix and kind 1.
        String key = "film_" + filmId + "_" + isFavorite;
        synchronized (pendingUpdates) {
            Runnable existing = pendingUpdates.get(key);
            if (existing != null) {
                mainHandler.removeCallbacks(existing);
                Log.d("FavoritesManager", "[DEBOUNCE] Mise à jour pour Film ID: " + filmId + ", favori=" + isFavorite + " annulée car déjà en attente");
            }

            Runnable updateTask = new FavoriteDebounceTask(this, filmId, isFavorite, key, 1);
            pendingUpdates.put(key, updateTask);
            mainHandler.postDelayed(updateTask, DEBOUNCE_DELAY);
            Log.d("FavoritesManager", "[DEBOUNCE] Mise à jour pour Film ID: " + filmId + ", favori=" + isFavorite + " planifiée");
        }
    }

    public final void scheduleSerieUpdate(int serieId, boolean isFavorite) {
        // Same scheme again, with the "serie_" prefix and kind 2.
        String key = "serie_" + serieId + "_" + isFavorite;
        synchronized (pendingUpdates) {
            Runnable existing = pendingUpdates.get(key);
            if (existing != null) {
                mainHandler.removeCallbacks(existing);
                Log.d("FavoritesManager", "[DEBOUNCE] Mise à jour pour Serie ID: " + serieId + ", favori=" + isFavorite + " annulée car déjà en attente");
            }

            Runnable updateTask = new FavoriteDebounceTask(this, serieId, isFavorite, key, 2);
            pendingUpdates.put(key, updateTask);
            mainHandler.postDelayed(updateTask, DEBOUNCE_DELAY);
            Log.d("FavoritesManager", "[DEBOUNCE] Mise à jour pour Serie ID: " + serieId + ", favori=" + isFavorite + " planifiée");
        }
    }

}
