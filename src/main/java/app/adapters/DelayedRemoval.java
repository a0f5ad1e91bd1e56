/*
 * Runnable posted after a favourite update to drop that update's key from the adapter's pendingIds
 * set, which ends the window in which repeats of the update are ignored. The set is shared with
 * the observer that added the key, so removal takes the same filmLock.
 */
package app.adapters;

// Clears a pending favorite-update key once its debounce delay has passed
public final class DelayedRemoval implements Runnable {
    public final FilmHistoryAdapter adapter;
    public final String key;
    public final int kind;

    public DelayedRemoval(FilmHistoryAdapter filmHistoryAdapter, String str, int i) {
        this.kind = i;
        this.adapter = filmHistoryAdapter;
        this.key = str;
    }

    @Override
    public final void run() {
        // Both kinds do the same removal; the observer schedules kind 0 for series keys and kind 1
        // for film keys.
        switch (this.kind) {
            case 0:
                FilmHistoryAdapter filmHistoryAdapter = this.adapter;
                String str = this.key;
                synchronized (filmHistoryAdapter.filmLock) {
                    filmHistoryAdapter.pendingIds.remove(str);
                }
                return;
            default:
                FilmHistoryAdapter filmHistoryAdapter2 = this.adapter;
                String str2 = this.key;
                synchronized (filmHistoryAdapter2.filmLock) {
                    filmHistoryAdapter2.pendingIds.remove(str2);
                }
                return;
        }
    }
}
