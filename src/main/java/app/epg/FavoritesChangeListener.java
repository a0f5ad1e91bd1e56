/*
 * Observes a stream of Long ids and clears the FavoritesManager cache on every change. Kind 0
 * stands for a user change and any other kind for a playlist change; only the log text differs.
 */
package app.epg;

import android.util.Log;

import androidx.lifecycle.Observer;

public final class FavoritesChangeListener implements Observer {
    public final int kind;
    public final FavoritesManager manager;

    public FavoritesChangeListener(FavoritesManager favoritesManager, int i) {
        this.kind = i;
        this.manager = favoritesManager;
    }

    @Override
    public final void onChanged(Object obj) {
        // The value is cast to Long; a value of another type throws ClassCastException before any
        // cache is cleared.
        Long id = (Long) obj;
        switch (this.kind) {
            case 0:
                Log.d("FavoritesManager", "[CACHE] Changement d'utilisateur détecté: " + id + " -> invalidation du cache");
                this.manager.clearCache();
                break;
            default:
                Log.d("FavoritesManager", "[CACHE] Changement de playlist détecté: " + id + " -> invalidation du cache");
                this.manager.clearCache();
                break;
        }
    }
}
