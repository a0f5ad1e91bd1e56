/*
 * A Runnable with two jobs, picked by taskType. Type 0 loads favorites from a
 * ChannelFavoritesManager, builds list items, logs the elapsed time, and posts a FavoritesTask
 * carrying the items, counter and requestId to the main looper. Any other type clears a
 * GroupedSectionAdapter's pending request marker, but only while that marker still matches this
 * task.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public final class FavoritesLoadTask implements Runnable {
    public final int taskType;
    public final Object target;
    public final int counter;
    public final long requestId;

    /**
     * The argument order differs from the field order: the target comes first, then the counter,
     * the taskType and the requestId.
     */
    public FavoritesLoadTask(Object obj, int i, int i2, long j) {
        this.taskType = i2;
        this.target = obj;
        this.counter = i;
        this.requestId = j;
    }

    @Override
    public final void run() {
        ArrayList buildItems;
        Object obj = this.target;
        int i = this.counter;
        switch (this.taskType) {
            case 0:
                ChannelFavoritesManager channelFavoritesManager = (ChannelFavoritesManager) obj;
                channelFavoritesManager.getClass();
                long currentTimeMillis = System.currentTimeMillis();
                buildItems = ChannelFavoritesManager.buildItems(channelFavoritesManager.loadFavorites());
                Log.d("ChannelFavManager", "[PERF] Chargement initial favoris (base): " + (System.currentTimeMillis() - currentTimeMillis) + "ms, nb favoris: " + buildItems.size());
                new Handler(Looper.getMainLooper()).post(new FavoritesTask(channelFavoritesManager, buildItems, i, this.requestId));
                return;
            default:
                GroupedSectionAdapter groupedSectionAdapter = (GroupedSectionAdapter) obj;
                long j = groupedSectionAdapter.lastRequestedId;
                long j2 = this.requestId;
                // Only a task whose requestId and counter both still match resets lastRequestedId
                // to -1. For an adapter at id 7 with counter 3, task (7, 3) clears the marker and
                // task (6, 3) leaves it unchanged.
                if (j == j2 && groupedSectionAdapter.requestCounter == i) {
                    groupedSectionAdapter.lastRequestedId = -1L;
                    return;
                }
                return;
        }
    }
}
