package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.SerieEntity;

import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Receives a series' info from the API for a global-search result (EpgLoader.loadSerieInfo, kind
 * 5). The details are copied into the entity off the main thread; on the main thread the row is
 * replaced, cached and marked loaded, redrawn, and the metadata queue moves on to its next key.
 * A response that cannot be read leaves the entity as it was and only releases the queue.
 */
public final class SerieInfoConsumer implements Consumer<Object> {
    public final EpgLoader loader;
    public final SerieEntity serie;
    public final String key;
    public final int kind;

    public SerieInfoConsumer(EpgLoader loader, SerieEntity serie, String key, int kind) {
        this.loader = loader;
        this.serie = serie;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final void accept(Object response) {
        boolean applied = false;
        try {
            if (response instanceof JSONObject) {
                EpgLoader.applySerieInfo(serie, (JSONObject) response);
                applied = true;
            }
        } catch (Exception e) {
            Log.e("GlobalSearchAdapter", "Erreur lors de la lecture des infos de la série " + serie.seriesId, e);
        }
        final boolean done = applied;
        loader.mainHandler.post(() -> {
            loader.loadingKeys.remove(key);
            if (done) {
                int index = loader.items.indexOf(serie);
                if (index != -1) loader.items.set(index, serie);
                loader.resultCache.put(key, serie);
                loader.loadedKeys.add(key);
                int position = loader.getPositionById(key);
                if (position >= 0) loader.notifyItemChanged(position);
            }
            // Releases this request and runs the next key of the queue.
            new DeferredUpdate(loader, 1).run();
        });
    }
}
