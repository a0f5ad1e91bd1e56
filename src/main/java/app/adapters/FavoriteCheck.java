/*
 * Supplier that reports whether an id is a favourite and returns a boxed Boolean: kind 0 checks
 * the series collection and any other kind checks the film collection of the FavoritesManager
 * obtained from the adapter's context. Each call logs a warning first.
 */
package app.adapters;

import android.util.Log;

import app.epg.FavoritesManager;

import java.util.function.Supplier;

// Deprecated synchronous favorite lookups for a series or a film
public final class FavoriteCheck implements Supplier {
    public final FilmHistoryAdapter adapter;
    public final int id;
    public final int kind;

    public FavoriteCheck(FilmHistoryAdapter filmHistoryAdapter, int i, int i2) {
        this.kind = i2;
        this.adapter = filmHistoryAdapter;
        this.id = i;
    }

    @Override
    public final Object get() {
        // The answer is a contains lookup on the manager's collections, run on whichever thread
        // calls get.
        switch (this.kind) {
            case 0:
                FavoritesManager favoritesManager = FavoritesManager.getInstance3(this.adapter.context);
                Log.w("FavoritesManager", "[DEPRECATED] isSerieFavorite synchrone appelé !");
                return Boolean.valueOf(favoritesManager.serieObservers.contains(this.id));
            default:
                FavoritesManager favoritesManager2 = FavoritesManager.getInstance3(this.adapter.context);
                Log.w("FavoritesManager", "[DEPRECATED] isFilmFavorite synchrone appelé !");
                return Boolean.valueOf(favoritesManager2.filmObservers.contains(this.id));
        }
    }
}
