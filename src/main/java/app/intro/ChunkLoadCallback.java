/*
 * Receives one chunk of series items from a paged fetch, parses each item into shared buffers,
 * flushes them in batches and reports progress to the UI thread. The buffers and the skip and load
 * counters are shared with the task that built the callback, so every chunk appends to the same
 * state, and a flush happens once the buffer holds at least activity.delayMillis entries.
 */
package app.intro;

import app.epg.DeferredAction;

import api.ItemsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Chargement chunk séries
 */
public final class ChunkLoadCallback implements ItemsCallback {
    public final LoadM3UTask controller;
    public final HashMap categoryMap;
    public final ArrayList items;
    public final ArrayList pending;
    public final AtomicInteger skipped;
    public final AtomicInteger loaded;
    public final int limit;

    public ChunkLoadCallback(LoadM3UTask controller, HashMap categoryMap, ArrayList items, ArrayList pending, AtomicInteger skipped, AtomicInteger loaded, int limit) {
        this.controller = controller;
        this.categoryMap = categoryMap;
        this.items = items;
        this.pending = pending;
        this.skipped = skipped;
        this.loaded = loaded;
        this.limit = limit;
    }

    @Override
    public final void onItemsLoaded(ArrayList itemsFromApi, int serverTotal, int fetched) {
        LoadM3UTask task = this.controller;
        HashMap categoryMap = this.categoryMap;
        ArrayList items = this.items;
        ArrayList pending = this.pending;
        AtomicInteger skipped = this.skipped;
        AtomicInteger loaded = this.loaded;
        int limit = this.limit;
        if (task.cancelled) return;

        // fetched is the running total after this chunk, so the chunk's first item sits at fetched
        // minus chunk size: fetched 300 with 100 items gives indices 200 to 299.
        int offset = Math.max(0, fetched - itemsFromApi.size());
        for (int j = 0; j < itemsFromApi.size(); j++) {
            if (!task.parseSeriesItem((JSONObject) itemsFromApi.get(j), categoryMap, offset + j, items, pending)) {
                skipped.incrementAndGet();
            }
            if (items.size() >= task.activity.delayMillis) {
                task.flushSeries(items, pending);
            }
        }
        loaded.set(fetched);
        // A positive limit keeps the bar's maximum at least that large: limit 500 with fetched 300
        // gives 500, limit 0 gives 300.
        int uiMax = limit > 0 ? Math.max(limit, fetched) : fetched;
        task.activity.runOnUiThread(new DeferredAction(fetched, uiMax, 4, task));
    }
}
