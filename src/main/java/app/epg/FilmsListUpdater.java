/*
 * Applies a finished group load to FilmsActivity. Both kinds first drop the result unless
 * isRequestCurrent still accepts its request id, sub-id and key. They then either show the empty
 * state, or sort the items, copy them into allMediaItems and pass them to showItems. Kind 0 then
 * posts GroupLoadTask and FilmsLoadTask5 to the grid so they run after the new items are laid out.
 * The other kind fills the details for the first item and may start a background load, whose
 * subscription is kept in disposables2.
 */
package app.epg;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.view.View;

import app.util.MultiTaskCallable;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows a freshly loaded group of items on the films screen, as long as the request is still the
 * current one.
 */
public final class FilmsListUpdater implements Runnable {
    /**
     * Selects the branch of run(): 0 is the grid-group flow, and any other value is the detail
     * flow.
     */
    public final int kind;
    public final FilmsActivity activity;
    public final long requestId;
    public final long requestSubId;
    public final String requestKey;
    public final ArrayList items;
    public final String emptyStateLabel;

    public FilmsListUpdater(FilmsActivity filmsActivity, long requestId, long requestSubId, String requestKey, ArrayList arrayList, String emptyStateLabel, int i) {
        this.kind = i;
        this.activity = filmsActivity;
        this.requestId = requestId;
        this.requestSubId = requestSubId;
        this.requestKey = requestKey;
        this.items = arrayList;
        this.emptyStateLabel = emptyStateLabel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                long j = this.requestId;
                String str = this.emptyStateLabel;
                // A newer request may have started while this one loaded. If the id, sub-id and
                // key no longer match, the result is discarded without touching the screen.
                if (filmsActivity.isRequestCurrent(j, this.requestSubId, this.requestKey)) {
                    filmsActivity.updateClearButton();
                    boolean isEmpty = this.items.isEmpty();
                    ArrayList arrayList = this.items;
                    if (isEmpty) {
                        filmsActivity.showEmptyState(str);
                        filmsActivity.recyclerView.setVisibility(View.GONE);
                        // The adapter is emptied as well, so items from the previous group don't
                        // stay bound behind the hidden grid.
                        filmsActivity.filmsAdapter.replaceItems(new ArrayList());
                        return;
                    }
                    filmsActivity.emptyMessage.setVisibility(View.GONE);
                    filmsActivity.recyclerView.setVisibility(View.VISIBLE);
                    try {
                        // A failing sort is swallowed, and the items keep their loaded order
                        // instead of aborting the whole update.
                        Collections.sort(arrayList, new androidx.media3.datasource.cache.MultiComparator(16));
                    } catch (Exception unused) {
                    }
                    // allMediaItems is replaced rather than appended to, so it mirrors exactly
                    // this group.
                    filmsActivity.allMediaItems.clear();
                    filmsActivity.allMediaItems.addAll(arrayList);
                    filmsActivity.itemsPerRow = arrayList.size();
                    Object obj = filmsActivity.filmsAdapter;
                    obj.getClass();
                    Object obj2 = filmsActivity.filmsAdapter;
                    obj2.getClass();
                    filmsActivity.updateClearButton();
                    // When an animation is running or hasContentType is set, the items are shown
                    // with false, the grid loses focus and focus moves to the content. Otherwise
                    // showItems gets true and focus is left alone.
                    if (filmsActivity.isAnimating || filmsActivity.hasContentType) {
                        filmsActivity.showItems(arrayList, false);
                        filmsActivity.recyclerView.clearFocus();
                        filmsActivity.focusContent();
                    } else {
                        filmsActivity.showItems(arrayList, true);
                    }
                    filmsActivity.logFocusState("onGroupSelected:afterAnimate");
                    filmsActivity.filmsAdapter.setOnFocusChangeListener(filmsActivity);
                    // Posting to the grid defers GroupLoadTask kind 3 until after the current
                    // layout pass, when the new items are bound.
                    filmsActivity.recyclerView.post(new GroupLoadTask(filmsActivity, arrayList, 3));
                    // The group's count follows (FilmsLoadTask5 kind 2); the pages past the first
                    // come from it.
                    filmsActivity.recyclerView.post(new FilmsLoadTask5(filmsActivity, arrayList, 2));
                    return;
                }
                return;
            default:
                FilmsActivity filmsActivity2 = this.activity;
                long j2 = this.requestId;
                String str2 = this.emptyStateLabel;
                if (filmsActivity2.isRequestCurrent(j2, this.requestSubId, this.requestKey)) {
                    filmsActivity2.updateClearButton();
                    boolean isEmpty2 = this.items.isEmpty();
                    ArrayList arrayList2 = this.items;
                    if (isEmpty2) {
                        filmsActivity2.showEmptyState(str2);
                        filmsActivity2.recyclerView.setVisibility(View.GONE);
                        filmsActivity2.filmsAdapter.replaceItems(new ArrayList());
                        return;
                    }
                    filmsActivity2.emptyMessage.setVisibility(View.GONE);
                    filmsActivity2.recyclerView.setVisibility(View.VISIBLE);
                    try {
                        Collections.sort(arrayList2, new androidx.media3.datasource.cache.MultiComparator(16));
                    } catch (Exception unused2) {
                    }
                    filmsActivity2.allMediaItems.clear();
                    filmsActivity2.allMediaItems.addAll(arrayList2);
                    filmsActivity2.itemsPerRow = arrayList2.size();
                    Object obj3 = filmsActivity2.filmsAdapter;
                    obj3.getClass();
                    Object obj4 = filmsActivity2.filmsAdapter;
                    obj4.getClass();
                    filmsActivity2.updateClearButton();
                    filmsActivity2.showItems(arrayList2, false);
                    filmsActivity2.filmsAdapter.setOnFocusChangeListener(filmsActivity2);
                    if (!arrayList2.isEmpty()) {
                        // The first item is bound and its details are loaded for position 0, so
                        // the detail area is filled without waiting for a focus event.
                        filmsActivity2.bindDetails(arrayList2.get(0));
                        filmsActivity2.loadDetails(0, arrayList2.get(0));
                    } else {
                        filmsActivity2.clearDetailViews();
                    }
                    // The background load runs only outside the favorites group and while the
                    // details are not shown. Otherwise the position and counter are set directly
                    // from what is already loaded.
                    if (!filmsActivity2.isFavoritesGroup && !filmsActivity2.isDetailsShown) {
                        // Load in the background, deliver the result on the main thread.
                        MultiTaskCallable callable = new MultiTaskCallable(filmsActivity2, 6);
                        Single single = Single.fromCallable(callable).subscribeOn(Schedulers.io());
                        Scheduler observableScheduler = AndroidSchedulers.mainThread();
                        FilmsActivityCallback activityCallback = new FilmsActivityCallback(filmsActivity2, 9);
                        FilmsActivityCallback activityCallback2 = new FilmsActivityCallback(filmsActivity2, 10);
                        // Failures go to FilmsActivityCallback kind 10 instead of being thrown.
                        // The subscription is kept in disposables2 next to the activity's other
                        // subscriptions.
                        final Disposable observer = single.observeOn(observableScheduler).subscribe(activityCallback, activityCallback2);
                        filmsActivity2.disposables2.add(observer);
                        return;
                    }
                    FilmsAdapter filmsAdapter = filmsActivity2.filmsAdapter;
                    // The position falls back to allMediaItems when there is no adapter. With 40
                    // items in the adapter, currentPosition2 becomes 40.
                    filmsActivity2.currentPosition2 = filmsAdapter != null ? filmsAdapter.items.size() : filmsActivity2.allMediaItems.size();
                    filmsActivity2.isFocusPending = false;
                    filmsActivity2.updateCounter(0);
                    return;
                }
                return;
        }
    }
}
