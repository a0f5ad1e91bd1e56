/*
 * Reacts to results from the films screen's reactive loads and to list callbacks, picked by the
 * action code. Paging results add to the adapter and to allMediaItems, and raise the counter in
 * itemsPerRow. That counter is compared with the total in currentPosition2 to decide whether more
 * items are still to come (isFocusPending). When more are pending and the list can no longer
 * scroll down, it posts FilmsLoadErrorTask with code 21 to load on. Other codes clear fetch or
 * menu flags, or show the load-error message.
 */
package app.epg;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;

import app.adapters.ItemCallback;
import app.adapters.ItemListener;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public final class FilmsActivityCallback implements Consumer, ItemCallback, ItemListener {
    public final int action;
    public final FilmsActivity activity;

    public FilmsActivityCallback(FilmsActivity filmsActivity, int i) {
        this.action = i;
        this.activity = filmsActivity;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object obj) {
        boolean z = true;
        FilmsActivity filmsActivity = this.activity;
        switch (this.action) {
            case 0:
                List list = (List) obj;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE;
                filmsActivity.getClass();
                // An empty page means nothing more will come, so the pending flag is cleared.
                if (list.isEmpty()) {
                    filmsActivity.isFocusPending = false;
                } else {
                    filmsActivity.filmsAdapter.appendItems(list);
                    filmsActivity.allMediaItems.addAll(list);
                    // itemsPerRow works as a running count of loaded items. For example, 40
                    // loaded, a page of 20 and a total of 100 give 60, and since 60 < 100 more is
                    // pending.
                    int i = list.size() + filmsActivity.itemsPerRow;
                    filmsActivity.itemsPerRow = i;
                    filmsActivity.isFocusPending = i < filmsActivity.currentPosition2;
                    if (i >= filmsActivity.currentPosition2) {
                        filmsActivity.isFocusPending = false;
                    }
                    // The counter index is clamped to the last loaded item and to the adapter's
                    // last slot. It never drops below 0. With 60 loaded and 60 adapter items this
                    // gives 59.
                    int max = Math.max(0, Math.min(i - 1, Math.max(filmsActivity.filmsAdapter.items.size() - 1, 0)));
                    filmsActivity.updateCounter(max);
                    if (filmsActivity.isFocusPending) {
                        View recyclerView = filmsActivity.recyclerView;
                        // Loading continues only when the list cannot scroll further down
                        // (canScrollVertically(1) is false); otherwise normal scrolling is left to
                        // ask for more.
                        if (recyclerView != null && !recyclerView.canScrollVertically(1)) {
                            filmsActivity.recyclerView.post(new FilmsLoadErrorTask(filmsActivity, 21));
                        }
                    }
                }
                filmsActivity.isMenuOpen = false;
                return;
            case 1:
                filmsActivity.isMenuOpen = false;
                return;
            case 2:
            // Actions 4 to 6 and any unlisted value also end up here, together with action 2.
            default:
                filmsActivity.isFetching = false;
                // A scroll that arrived while a fetch was running is acted on now, by reloading
                // the media counts once.
                if (filmsActivity.isScrolling) {
                    filmsActivity.isScrolling = false;
                    filmsActivity.loadMediaCounts();
                    return;
                }
                return;
            case 3:
                filmsActivity.emptyMessage.setText(filmsActivity.getString(R.string.btn_erreur_lors_du_chargement_des_donnees));
                // 0 is VISIBLE and 8 is GONE: the error text replaces the list.
                filmsActivity.emptyMessage.setVisibility(0);
                filmsActivity.recyclerView.setVisibility(8);
                return;
            case 7:
                // Action 7 takes a new total. With 60 loaded and a total of 100, the pending flag
                // becomes true; with a total of 50 it becomes false.
                int intValue = ((Integer) obj).intValue();
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE;
                filmsActivity.getClass();
                filmsActivity.currentPosition2 = intValue;
                if (filmsActivity.itemsPerRow >= intValue) {
                    z = false;
                }
                filmsActivity.isFocusPending = z;
                filmsActivity.updateCounter(0);
                // Unlike action 9, this asks for the next page without first checking whether the
                // list can still scroll.
                if (!filmsActivity.isLoading && filmsActivity.isFocusPending) {
                    filmsActivity.recyclerView.post(new FilmsLoadErrorTask(filmsActivity, 21));
                    return;
                }
                return;
            case 8:
                filmsActivity.isFocusPending = false;
                return;
            case 9:
                int intValue2 = ((Integer) obj).intValue();
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.DECELERATE;
                filmsActivity.getClass();
                filmsActivity.currentPosition2 = intValue2;
                if (filmsActivity.itemsPerRow >= intValue2) {
                    z = false;
                }
                filmsActivity.isFocusPending = z;
                filmsActivity.updateCounter(0);
                // Same as action 7, but the next page is asked for only when the list exists and
                // is already at its bottom.
                if (filmsActivity.isLoading || !filmsActivity.isFocusPending) {
                    return;
                }
                View recyclerView2 = filmsActivity.recyclerView;
                if (recyclerView2 == null || recyclerView2.canScrollVertically(1)) {
                    return;
                }
                filmsActivity.recyclerView.post(new FilmsLoadErrorTask(filmsActivity, 21));
                return;
            case 10:
                filmsActivity.isFocusPending = false;
                return;
        }
    }

    /**
     * The history list's "clear" row (FilmHistoryAdapter's clear-history listener, action 5): asks
     * for confirmation before the watch history is cleared.
     */
    @Override
    public final void onClearHistory() {
        this.activity.showClearHistoryDialog();
    }
}
