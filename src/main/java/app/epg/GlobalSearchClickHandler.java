/*
 * Opens a search result by unwrapping a SearchResult to its data and sending films, series and
 * channels to a favourites lookup. Each lookup's answer goes to a WatchedStatusCallback. It
 * returns false for programmes, EPG entries and unknown kinds, so the caller knows the click was
 * not handled. onClearAll empties the stored recent keywords and their LiveData list.
 */
package app.epg;

import app.adapters.ResultActionCallback;
import app.adapters.ResultClickCallback;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;

public final class GlobalSearchClickHandler implements ResultClickCallback, ResultActionCallback, Marker4, Marker5 {
    public GlobalSearchClickHandler(GlobalSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean openSearchResult(Object item) {
        Object result = item;
        GlobalSearchActivity searchActivity = activity;
        if (result instanceof SearchResult) {
            SearchResult sr = (SearchResult) result;
            // A SearchResult of type "program" becomes null and is refused below. Any other type
            // is replaced by its payload.
            result = "program".equals(sr.type) ? null : sr.data;
        }

        if (result == null || result instanceof EPGEntity) {
            return false;
        }

        if (result instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) result;
            FavoritesManager fm = FavoritesManager.getInstance3(searchActivity);
            // Films are looked up by streamId, and the answer goes to WatchedStatusCallback kind
            // 3.
            fm.queryFavoriteFilm(film.streamId, new WatchedStatusCallback(searchActivity, fm, film, 3));
        } else if (result instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) result;
            FavoritesManager fm = FavoritesManager.getInstance3(searchActivity);
            // Series go through queryFavoriteChannel with their seriesId, and the answer goes to
            // callback kind 4.
            fm.queryFavoriteChannel(serie.seriesId, new WatchedStatusCallback(searchActivity, fm, serie, 4));
        } else if (result instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) result;
            FavoritesManager fm = FavoritesManager.getInstance3(searchActivity);
            WatchedStatusCallback consumer = new WatchedStatusCallback(searchActivity, fm, channel, 2);
            // Channels build a SetContainsTask on their id and run it on the favourites manager's
            // executor, wrapped in TaskRunnable kind 11, with callback kind 2.
            SetContainsTask query = new SetContainsTask(fm, channel.id, consumer, 2);
            fm.executor.execute(new TaskRunnable(fm, query, 11));
        } else {
            return false;
        }
        // True only means a lookup was started, and the callback receives the answer later.
        return true;
    }

    /**
     * The "clear all" row of the recent keywords list: the saved searches are emptied, and the
     * list observing recentKeywords follows.
     */
    @Override
    public void onClearAll() {
        app.util.PrefsProvider repository = activity.repository;
        // An empty set replaces "search_keywords" and is written asynchronously by apply().
        repository.prefs.edit().putStringSet("search_keywords", new java.util.HashSet<>()).apply();
        repository.recentKeywords.setValue(new java.util.ArrayList<>());
    }
    public final GlobalSearchActivity activity;
}
