/*
 * Rx consumer that receives fresh per-group counts as a Pair of two ConcurrentHashMaps and
 * refreshes only the group rows whose counts changed. It merges the ids that
 * FilmsActivity.changedGroupIds reports for each stored map against its new map. It adds the fixed
 * ids -2, -1 and -1000 when cached totals differ from the six ints captured at construction. It
 * then updates the content GroupAdapter and the side menu adapter, clears the fetching state, and
 * reruns loadMediaCounts once when isScrolling was set.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class FilmsDataConsumer implements io.reactivex.rxjava3.functions.Consumer {
    public final FilmsActivity activity;
    /**
     * Earlier counts compared with pair.first; secondMap plays the same role for pair.second.
     */
    public final HashMap firstMap;
    public final HashMap secondMap;
    /**
     * Despite their names, the six ints are snapshot totals. widthA and heightA are checked
     * against the film and series all counts, widthB and heightB against the unwatched counts, and
     * widthC and heightC against the total counts.
     */
    public final int widthA;
    public final int heightA;
    public final int widthB;
    public final int heightB;
    public final int widthC;
    public final int heightC;

    public FilmsDataConsumer(FilmsActivity filmsActivity, HashMap hashMap, HashMap hashMap2, int i, int i2, int i3, int i4, int i5, int i6) {
        this.activity = filmsActivity;
        this.firstMap = hashMap;
        this.secondMap = hashMap2;
        this.widthA = i;
        this.heightA = i2;
        this.widthB = i3;
        this.heightB = i4;
        this.widthC = i5;
        this.heightC = i6;
    }


    @Override
    public final void accept(Object obj) {
        FilmsActivity filmsActivity = this.activity;
        HashMap hashMap = this.firstMap;
        HashMap hashMap2 = this.secondMap;
        int i = this.widthA;
        int i2 = this.heightA;
        int i3 = this.widthB;
        int i4 = this.heightB;
        int i5 = this.widthC;
        int i6 = this.heightC;
        Pair pair = (Pair) obj;

        filmsActivity.getClass();
        ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) pair.first;
        ConcurrentHashMap concurrentHashMap2 = (ConcurrentHashMap) pair.second;

        HashSet hashSet = new HashSet();
        hashSet.addAll(FilmsActivity.changedGroupIds(hashMap, concurrentHashMap));
        hashSet.addAll(FilmsActivity.changedGroupIds(hashMap2, concurrentHashMap2));

        // Cache values are clamped at 0 before comparing, so a cached -1 equals a captured 0; for
        // example, widthA 0 with filmCountAll -1 leaves -2 out of the set.
        if (i != Math.max(0, MediaGroupCountCache.filmCountAll) || i2 != Math.max(0, MediaGroupCountCache.serieCountAll)) {
            hashSet.add(-2L);
        }
        if (i3 != Math.max(0, MediaGroupCountCache.filmCountUnwatched) || i4 != Math.max(0, MediaGroupCountCache.serieCountUnwatched)) {
            hashSet.add(-1L);
        }
        if (i5 != Math.max(0, MediaGroupCountCache.filmTotalCount) || i6 != Math.max(0, MediaGroupCountCache.serieTotalCount)) {
            hashSet.add(-1000L);
        }

        RecyclerView recyclerView = filmsActivity.contentRecycler;
        // Only a GroupAdapter is updated. With no changed id the whole list is refreshed;
        // otherwise TaskRunnable2 kind 1 gets the id set and runs on the UI thread when the
        // adapter's context is an Activity, or inline otherwise.
        if (recyclerView != null && (recyclerView.getAdapter() instanceof GroupAdapter)) {
            GroupAdapter groupAdapter = (GroupAdapter) filmsActivity.contentRecycler.getAdapter();
            if (groupAdapter != null) {
                if (hashSet.isEmpty()) {
                    groupAdapter.refreshItems();
                } else if (hashSet.isEmpty()) {
                    groupAdapter.refreshItems();
                } else {
                    TaskRunnable2 taskRunnable2 = new TaskRunnable2(groupAdapter, hashSet, 1);
                    Context context = groupAdapter.context;
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(taskRunnable2);
                    } else {
                        taskRunnable2.run();
                    }
                }
            }
        }

        if (filmsActivity.integratedMenuAdapter != null) {
            // With no changes the menu takes the new maps. Otherwise each changed id the menu
            // holds (index at least 0) gets notifyItemChanged, and null ids are skipped.
            if (hashSet.isEmpty()) {
                filmsActivity.integratedMenuAdapter.updateCounts(concurrentHashMap, concurrentHashMap2);
            } else {
                FilmsGroupsAdapter groupsAdapter = filmsActivity.integratedMenuAdapter;
                groupsAdapter.getClass();
                if (hashSet.isEmpty()) {
                    groupsAdapter.updateCounts(null, null);
                } else {
                    Iterator it = hashSet.iterator();
                    while (it.hasNext()) {
                        Long l = (Long) it.next();
                        if (l != null) {
                            int index = groupsAdapter.indexOfGroupId(l);
                            if (index >= 0) {
                                groupsAdapter.notifyItemChanged(index);
                            }
                        }
                    }
                }
            }
        }

        // When isScrolling is set, it is cleared before loadMediaCounts runs again, so that call
        // starts with the flag off.
        filmsActivity.isCancelled = true;
        filmsActivity.isFetching = false;
        if (filmsActivity.isScrolling) {
            filmsActivity.isScrolling = false;
            filmsActivity.loadMediaCounts();
        }
    }
}
