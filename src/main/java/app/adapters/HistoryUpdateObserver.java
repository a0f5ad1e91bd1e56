/*
 * Observer that turns favourite-change events into partial redraws of the history list; kind 0
 * handles films and any other kind handles series. Each event first passes a debounce: a key built
 * from the type, id and new state is added to the adapter's pendingIds under filmLock, and a
 * DelayedRemoval clears it 150 ms later, so the same event arriving inside that window is dropped.
 * Then, under historyLock, the adapter finds the row for the id and notifies it with an isFavorite
 * payload. The two locks are taken one after the other, never nested.
 */
package app.adapters;

import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Observer;

import app.epg.IndexFlag;

public final class HistoryUpdateObserver implements Observer {
    public final FilmHistoryAdapter adapter;

    public final int kind;

    public HistoryUpdateObserver(FilmHistoryAdapter filmHistoryAdapter, int i) {
        this.kind = i;
        this.adapter = filmHistoryAdapter;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                FilmHistoryAdapter filmHistoryAdapter = this.adapter;
                IndexFlag favoriteEvent = (IndexFlag) obj;
                filmHistoryAdapter.getClass();
                // A null event returns before any key is recorded, so it opens no debounce window.
                if (favoriteEvent == null) {
                    return;
                }

                // Ignore the same id and state again for 150 ms
                String key = "film_" + favoriteEvent.index + "_" + favoriteEvent.enabled;
                synchronized (filmHistoryAdapter.filmLock) {
                    // For example, film 42 turning on gives "film_42_true"; a following
                    // "film_42_false" is a different key and is handled at once.
                    if (filmHistoryAdapter.pendingIds.contains(key)) {
                        Log.d("FilmsHistoryAdapter",
                                "[HISTORY ADAPTER OBSERVE FILM] IGNORÉ - Mise à jour déjà traitée récemment pour Film ID: "
                                + favoriteEvent.index);
                        return;
                    }
                    filmHistoryAdapter.pendingIds.add(key);
                    // The removal is posted whether or not a matching row is found below, so every
                    // recorded key is held for 150 ms.
                    filmHistoryAdapter.uiHandler.postDelayed(
                            new DelayedRemoval(filmHistoryAdapter, key, 1), 150L);
                }

                synchronized (filmHistoryAdapter.historyLock) {
                    // The key is already recorded at this point, so repeats within 150 ms are
                    // still ignored even though nothing was updated.
                    if (filmHistoryAdapter.items.isEmpty()) {
                        Log.d("FilmsHistoryAdapter",
                                "[HISTORY ADAPTER OBSERVE FILM] La liste historyItems est vide, impossible de traiter la mise à jour");
                        return;
                    }

                    // false asks for a film lookup; -1 means the id is not in the list, and
                    // nothing is notified.
                    int iFindPositionById = filmHistoryAdapter.findPositionById(favoriteEvent.index, false);
                    Log.d("FilmsHistoryAdapter",
                            "[HISTORY ADAPTER OBSERVE FILM] ID: " + favoriteEvent.index + ", Favorite: "
                            + favoriteEvent.enabled + ", Trouvé à pos: " + iFindPositionById);

                    if (iFindPositionById != -1) {
                        Bundle bundle = new Bundle();
                        // Passing a payload to notifyItemChanged marks a partial change, so the
                        // bound holder receives the Bundle instead of being rebound from scratch.
                        bundle.putBoolean("isFavorite", favoriteEvent.enabled);

                        // The clear button occupies the first adapter position
                        int i = iFindPositionById;
                        // For example, a film at list index 2 is notified at adapter position 3
                        // while the clear button is shown.
                        if (filmHistoryAdapter.showClearButton && !filmHistoryAdapter.items.isEmpty()) {
                            i = iFindPositionById + 1;
                        }
                        filmHistoryAdapter.notifyItemChanged(i, bundle);
                        Log.d("FilmsHistoryAdapter",
                                "[HISTORY ADAPTER OBSERVE FILM] Mise à jour icône favori à adapter pos: " + i);
                    }
                    return;
                }
            default:
                FilmHistoryAdapter filmHistoryAdapter2 = this.adapter;
                IndexFlag favoriteEvent2 = (IndexFlag) obj;
                filmHistoryAdapter2.getClass();
                if (favoriteEvent2 == null) {
                    return;
                }

                // Ignore the same id and state again for 150 ms
                String key2 = "serie_" + favoriteEvent2.index + "_" + favoriteEvent2.enabled;
                // The "serie_" prefix keeps series keys apart from film keys, so a film and a
                // series with the same numeric id do not suppress each other.
                synchronized (filmHistoryAdapter2.filmLock) {
                    if (filmHistoryAdapter2.pendingIds.contains(key2)) {
                        Log.d("FilmsHistoryAdapter",
                                "[HISTORY ADAPTER OBSERVE SERIE] IGNORÉ - Mise à jour déjà traitée récemment pour Serie ID: "
                                + favoriteEvent2.index);
                        return;
                    }
                    filmHistoryAdapter2.pendingIds.add(key2);
                    filmHistoryAdapter2.uiHandler.postDelayed(
                            new DelayedRemoval(filmHistoryAdapter2, key2, 0), 150L);
                }

                synchronized (filmHistoryAdapter2.historyLock) {
                    if (filmHistoryAdapter2.items.isEmpty()) {
                        Log.d("FilmsHistoryAdapter",
                                "[HISTORY ADAPTER OBSERVE SERIE] La liste historyItems est vide, impossible de traiter la mise à jour");
                        return;
                    }

                    // true asks for a series lookup, which keeps it from matching a film with the
                    // same id.
                    int iFindPositionById2 = filmHistoryAdapter2.findPositionById(favoriteEvent2.index, true);
                    Log.d("FilmsHistoryAdapter",
                            "[HISTORY ADAPTER OBSERVE SERIE] ID: " + favoriteEvent2.index + ", Favorite: "
                            + favoriteEvent2.enabled + ", Trouvé à pos: " + iFindPositionById2);

                    if (iFindPositionById2 != -1) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("isFavorite", favoriteEvent2.enabled);

                        // The clear button occupies the first adapter position
                        int i2 = iFindPositionById2;
                        // Same one-row offset as in the film branch.
                        if (filmHistoryAdapter2.showClearButton && !filmHistoryAdapter2.items.isEmpty()) {
                            i2 = iFindPositionById2 + 1;
                        }
                        filmHistoryAdapter2.notifyItemChanged(i2, bundle2);
                        Log.d("FilmsHistoryAdapter",
                                "[HISTORY ADAPTER OBSERVE SERIE] Mise à jour icône favori à adapter pos: " + i2);
                    }
                    return;
                }
        }
    }
}
