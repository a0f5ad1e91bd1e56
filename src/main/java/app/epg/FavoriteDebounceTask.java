/*
 * Runnable that sends one favourite change to the FavoritesManager's matching LiveData: channels
 * for id 0, films for id 1, series for any other id. It then drops its key from the manager's
 * pendingUpdates, so the change no longer counts as pending. Each branch does the same steps on a
 * different stream.
 */
package app.epg;

public final class FavoriteDebounceTask implements java.lang.Runnable
{
    public final FavoritesManager manager;
    public final int itemId;
    public final boolean isFavorite;
    public final java.lang.String key;
    public final int id;

    public FavoriteDebounceTask(FavoritesManager manager, int itemId, boolean isFavorite, java.lang.String key, int id) {
        this.id = id;
        this.manager = manager;
        this.itemId = itemId;
        this.isFavorite = isFavorite;
        this.key = key;
    }

    @Override
    public void run() {
        switch (this.id) {
            case 0:
            {
                final FavoritesManager manager0 = this.manager;
                final int itemId0 = this.itemId;
                final boolean isFavorite0 = this.isFavorite;
                final java.lang.String key0 = this.key;

                // IndexFlag pairs the item id with its new favourite state. postValue lets this
                // run off the main thread, and if several values are posted before the main thread
                // handles them, observers see only the last.
                final IndexFlag update = new IndexFlag(itemId0, isFavorite0);
                manager0.favoriteChannels.postValue(update);
                android.util.Log.d("FavoritesManager",
                        "[DEBOUNCE] Mise à jour pour Chaine ID: " + itemId0 + ", favori=" + isFavorite0 + " envoyée après délai");

                // The removal holds the map's own monitor, so it cannot interleave with other code
                // that synchronizes on pendingUpdates. Removing a key that is absent leaves the
                // map unchanged.
                synchronized (manager0.pendingUpdates) {
                    manager0.pendingUpdates.remove(key0);
                }
                return;
            }
            case 1:
            {
                final FavoritesManager manager1 = this.manager;
                final int itemId1 = this.itemId;
                final boolean isFavorite1 = this.isFavorite;
                final java.lang.String key1 = this.key;
                final IndexFlag update = new IndexFlag(itemId1, isFavorite1);
                manager1.favoriteFilms.postValue(update);
                android.util.Log.d("FavoritesManager",
                        "[DEBOUNCE] Mise à jour pour Film ID: " + itemId1 + ", favori=" + isFavorite1 + " envoyée après délai");
                synchronized (manager1.pendingUpdates) {
                    manager1.pendingUpdates.remove(key1);
                }
                return;
            }
            default:
            {
                final FavoritesManager manager2 = this.manager;
                final int itemId2 = this.itemId;
                final boolean isFavorite2 = this.isFavorite;
                final java.lang.String key2 = this.key;
                final IndexFlag update = new IndexFlag(itemId2, isFavorite2);
                manager2.favoriteSeries.postValue(update);
                android.util.Log.d("FavoritesManager",
                        "[DEBOUNCE] Mise à jour pour Serie ID: " + itemId2 + ", favori=" + isFavorite2 + " envoyée après délai");
                synchronized (manager2.pendingUpdates) {
                    manager2.pendingUpdates.remove(key2);
                }
                return;
            }
    }
    }
}
