/*
 * LiveData observer that keeps a FilmsAdapter in step with favourite changes: kind 0 handles films
 * and any other kind handles series. The two branches match except for the key prefix, the lookup
 * flag and the entity type they check. Each IndexFlag carries an id and the new favourite state. A
 * short-lived key in loadedIds drops exact repeats, and the item is then located under
 * itemsLockAll. Outside a favourites group, or when the item becomes a favourite, the row is
 * rebound with an isFavorite payload. Inside a favourites group an unfavourited item is removed,
 * and the empty message is shown once the list is empty.
 */
package app.epg;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

public final class MediaFavoriteObserver implements Observer {
    public final int kind;
    public final FilmsAdapter owner;

    /**
     * Kind 0 observes film events, and every other value observes series events.
     */
    public MediaFavoriteObserver(FilmsAdapter filmsAdapter, int i) {
        this.kind = i;
        this.owner = filmsAdapter;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                // A null event is ignored entirely.
                IndexFlag indexFlag = (IndexFlag) obj;
                FilmsAdapter filmsAdapter = this.owner;
                if (indexFlag != null) {
                    // The key includes the new state, so "film_42_true" followed by
                    // "film_42_false" within 150 ms are two keys and both are handled. Only an
                    // exact repeat, such as "film_42_true" twice, is dropped.
                    String str = "film_" + indexFlag.index + "_" + indexFlag.enabled;
                    // The same event is ignored while its key is still registered (150 ms).
                    synchronized (filmsAdapter.itemsLock) {
                        if (filmsAdapter.loadedIds.contains(str)) {
                            return;
                        }
                        filmsAdapter.loadedIds.add(str);
                        // The removal runs on mainHandler and takes the same lock as the check
                        // above, so adding and expiring a key never overlap.
                        filmsAdapter.mainHandler.postDelayed(() -> { synchronized (filmsAdapter.itemsLock) { filmsAdapter.loadedIds.remove(str); } }, 150L);
                    }
                    synchronized (filmsAdapter.itemsLockAll) {
                        // When the list is empty, the event changes nothing, not even the empty
                        // message.
                        if (!filmsAdapter.items.isEmpty()) {
                            // The lookup is passed false here and true in the series branch.
                            int findPositionById = filmsAdapter.findPositionById(indexFlag.index, false);
                            boolean z = indexFlag.enabled;
                            if (findPositionById != -1) {
                                Context context = filmsAdapter.context;
                                // The row is updated in place unless the context is a
                                // FilmsActivity showing its favourites group and the item was
                                // unfavourited. For example, unfavouriting id 42 in a normal group
                                // rebinds that row with isFavorite=false.
                                if (!(context instanceof FilmsActivity) || !((FilmsActivity) context).isFavoritesGroup || z) {
                                    // The Bundle is delivered to onBindViewHolder as a payload
                                    // instead of requesting a full rebind.
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isFavorite", indexFlag.enabled);
                                    filmsAdapter.notifyItemChanged(findPositionById, bundle);
                                } else if (findPositionById < filmsAdapter.items.size()) {
                                    Object obj2 = filmsAdapter.items.get(findPositionById);
                                    // Checking both the entity type and its streamId catches a
                                    // position that no longer holds the expected id.
                                    if (!(obj2 instanceof FilmEntity) || ((FilmEntity) obj2).streamId != indexFlag.index) {
                                        Log.w("FilmsAdapter", "[ADAPTER OBSERVE FILM] Incohérence lors de la suppression (Favoris) à pos: " + findPositionById);
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putBoolean("isFavorite", indexFlag.enabled);
                                        filmsAdapter.notifyItemChanged(findPositionById, bundle2);
                                    } else {
                                        filmsAdapter.items.size();
                                        obj2 = filmsAdapter.items.get(findPositionById);
                                        // The list changes before notifyItemRemoved, because
                                        // RecyclerView expects its data to be updated before it is
                                        // told about the removal.
                                        filmsAdapter.items.remove(findPositionById);
                                        filmsAdapter.items.size();
                                        filmsAdapter.notifyItemRemoved(findPositionById);
                                        filmsAdapter.getItemCount();
                                        // This branch is only reached with a FilmsActivity
                                        // context, so the cast holds.
                                        if (filmsAdapter.items.isEmpty()) {
                                            ((FilmsActivity) filmsAdapter.context).showEmptyMessage();
                                        }
                                    }
                                } else {
                                    // A position at or past the list size falls back to a rebind
                                    // with a warning.
                                    Log.w("FilmsAdapter", "[ADAPTER OBSERVE FILM] Incohérence lors de la suppression (Favoris) à pos: " + findPositionById);
                                    Bundle bundle22 = new Bundle();
                                    bundle22.putBoolean("isFavorite", indexFlag.enabled);
                                    filmsAdapter.notifyItemChanged(findPositionById, bundle22);
                                }
                            } else {
                                // An id not present in the list leads to a warning rather than a
                                // row update.
                                Log.w("FilmsAdapter", "[ADAPTER OBSERVE FILM] ID " + indexFlag.index + " non trouvé dans mediaList.");
                                Context context2 = filmsAdapter.context;
                                if ((context2 instanceof FilmsActivity) && ((FilmsActivity) context2).isFavoritesGroup && !z && filmsAdapter.items.isEmpty()) {
                                    ((FilmsActivity) filmsAdapter.context).showEmptyMessage();
                                }
                            }
                        }
                    }
                }
                return;
            default:
                // Series events follow the same path as films, keyed "serie_" and matched on
                // SerieEntity.seriesId.
                IndexFlag indexFlag2 = (IndexFlag) obj;
                FilmsAdapter filmsAdapter2 = this.owner;
                if (indexFlag2 != null) {
                    String str2 = "serie_" + indexFlag2.index + "_" + indexFlag2.enabled;
                    synchronized (filmsAdapter2.itemsLock) {
                        if (filmsAdapter2.loadedIds.contains(str2)) {
                            return;
                        }
                        filmsAdapter2.loadedIds.add(str2);
                        // The series key is released after 150 ms under the same lock, just as for
                        // films.
                        filmsAdapter2.mainHandler.postDelayed(() -> { synchronized (filmsAdapter2.itemsLock) { filmsAdapter2.loadedIds.remove(str2); } }, 150L);
                    }
                    synchronized (filmsAdapter2.itemsLockAll) {
                        if (!filmsAdapter2.items.isEmpty()) {
                            // The lookup gets true here, against false for films.
                            int findPositionById2 = filmsAdapter2.findPositionById(indexFlag2.index, true);
                            boolean z2 = indexFlag2.enabled;
                            if (findPositionById2 != -1) {
                                Context context3 = filmsAdapter2.context;
                                if (!(context3 instanceof FilmsActivity) || !((FilmsActivity) context3).isFavoritesGroup || z2) {
                                    Bundle bundle3 = new Bundle();
                                    bundle3.putBoolean("isFavorite", indexFlag2.enabled);
                                    filmsAdapter2.notifyItemChanged(findPositionById2, bundle3);
                                } else if (findPositionById2 < filmsAdapter2.items.size()) {
                                    Object obj3 = filmsAdapter2.items.get(findPositionById2);
                                    // The entity type and seriesId must both match before the row
                                    // can be removed.
                                    if (!(obj3 instanceof SerieEntity) || ((SerieEntity) obj3).seriesId != indexFlag2.index) {
                                        Log.w("FilmsAdapter", "[ADAPTER OBSERVE SERIE] Incohérence lors de la suppression (Favoris) à pos: " + findPositionById2);
                                        Bundle bundle33 = new Bundle();
                                        bundle33.putBoolean("isFavorite", indexFlag2.enabled);
                                        filmsAdapter2.notifyItemChanged(findPositionById2, bundle33);
                                    } else {
                                        filmsAdapter2.items.size();
                                        obj3 = filmsAdapter2.items.get(findPositionById2);
                                        // The item is removed from the list before the adapter is
                                        // notified, in the same order as the film path.
                                        filmsAdapter2.items.remove(findPositionById2);
                                        filmsAdapter2.items.size();
                                        filmsAdapter2.notifyItemRemoved(findPositionById2);
                                        filmsAdapter2.getItemCount();
                                        if (filmsAdapter2.items.isEmpty()) {
                                            ((FilmsActivity) filmsAdapter2.context).showEmptyMessage();
                                        }
                                    }
                                } else {
                                    // An out-of-range position only rebinds the row and logs a
                                    // warning.
                                    Log.w("FilmsAdapter", "[ADAPTER OBSERVE SERIE] Incohérence lors de la suppression (Favoris) à pos: " + findPositionById2);
                                    Bundle bundle332 = new Bundle();
                                    bundle332.putBoolean("isFavorite", indexFlag2.enabled);
                                    filmsAdapter2.notifyItemChanged(findPositionById2, bundle332);
                                }
                            } else {
                                Log.w("FilmsAdapter", "[ADAPTER OBSERVE SERIE] ID " + indexFlag2.index + " non trouvé dans mediaList.");
                                Context context22 = filmsAdapter2.context;
                                if ((context22 instanceof FilmsActivity) && ((FilmsActivity) context22).isFavoritesGroup && !z2 && filmsAdapter2.items.isEmpty()) {
                                    ((FilmsActivity) filmsAdapter2.context).showEmptyMessage();
                                }
                            }
                        }
                    }
                }
                return;
        }
    }
}
