/*
 * Runs one catalogue search off the calling thread, choosing the optimizer method from a category
 * label that may be French or English. On success the result list is first stored in the
 * optimizer's result cache under cacheKey, then completes the shared future, then goes to the
 * listener on the main thread if one is set. Any exception instead completes the future
 * exceptionally and posts onError to the listener.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

/**
 * Tâche de recherche exécutée en arrière-plan
 */
public final class SearchTask implements Runnable {
    /**
     * Matched case-sensitively against exact labels; anything unrecognised falls back to the
     * progressive all-types search.
     */
    public final String category;
    public final SearchOptimizer optimizer;
    public final long fromMillis;
    public final long toMillis;
    public final String query;
    public final int limit;
    public final String filter;
    /**
     * Completed by run(), either with the result list or with the thrown exception.
     */
    public final CompletableFuture result;
    public final String cacheKey;
    /**
     * Page size passed only to the channel and series searches.
     */
    private static final int PAGE_SIZE = 20;  
    private static final String TAG = "SearchOptimizer";


    public SearchTask(SearchOptimizer optimizer, String category, long fromMillis, long toMillis, String query, int limit, long something, String filter, String cacheKey, CompletableFuture result) {
        this.optimizer = optimizer;
        this.category = category;
        this.fromMillis = fromMillis;
        this.toMillis = toMillis;
        this.query = query;
        this.limit = limit;
        this.filter = filter;
        this.cacheKey = cacheKey;
        this.result = result;
    }
    @Override
    public final void run() {
        try {
            ArrayList searchResults;

            // Si une catégorie spécifique est demandée, rechercher uniquement cette catégorie
            switch (category) {
                case "tout":
                case "all":
                    // Utiliser la recherche progressive
                    Log.d(TAG, "Recherche progressive (tous types)");
                    searchResults = optimizer.searchProgressive(query, limit, fromMillis, toMillis, filter);
                    break;
        
                case "cha\u00eenes tv":
                case "channels":
                    // Channel and series searches take the time window first and the query after
                    // it, unlike the film and progressive calls.
                    searchResults = optimizer.searchChannels(fromMillis, toMillis, query, limit, PAGE_SIZE, filter);
                    break;
        
                case "films":
                case "movies":
                    // N'exécuter qu'une seule recherche
                    Log.d(TAG, "Recherche de films uniquement");
                    searchResults = optimizer.searchFilms(query, limit, fromMillis, toMillis, filter);
                    break;
        
                case "s\u00e9ries":
                case "series":
                    searchResults = optimizer.searchSeries(fromMillis, toMillis, query, limit, PAGE_SIZE, filter);
                    break;
        
                case "programmes tv":
                case "programs":
                    // N'exécuter qu'une seule recherche
                    Log.d(TAG, "Recherche de programmes uniquement");
                    // The programme search receives only the end of the time window, with limit
                    // placed ahead of query.
                    searchResults = optimizer.searchPrograms(limit, query, filter, toMillis);
                    break;
        
                default:
                    // Si la catégorie n'est pas reconnue, utiliser la recherche progressive par défaut
                    searchResults = optimizer.searchProgressive(query, limit, fromMillis, toMillis, filter);
            }

            // Mettre en cache les résultats
            optimizer.resultCache.put(cacheKey, searchResults);

            // Compléter le CompletableFuture
            result.complete(searchResults);

            // Notifier le listener si défini
            if (optimizer.listener != null) {
                final ArrayList finalSearchResults = searchResults;
                // The count reported to the listener is the requested limit, not the size of the
                // result list.
                final int finalTotalCount = limit;
                // Posting through a main-looper Handler runs the callback on the main thread, and
                // the listener field is read again there when the callback runs.
                new Handler(Looper.getMainLooper()).post(() -> {
                    optimizer.listener.onResults(finalSearchResults, finalTotalCount);
                });
            }
        } catch (Exception e) {
            // A null category also ends here, since switching on a null String throws
            // NullPointerException.
            Log.e(TAG, "Erreur lors de la recherche", e);
            result.completeExceptionally(e);

            // Notifier le listener d'une erreur si défini
            if (optimizer.listener != null) {
                // The cache put sits inside the try after the search, so a failed search leaves
                // the cache untouched.
                new Handler(Looper.getMainLooper()).post(() -> {
                    optimizer.listener.onError(e);
                });
            }
        }
    }
}
