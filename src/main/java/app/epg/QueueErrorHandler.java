package app.epg;

import android.util.Log;

import java.util.function.Function;

/**
 * Error end of a global-search metadata request (EpgLoader.processQueue, kind 4): the request that
 * failed is freed on the main thread and the queue moves on to the next key.
 */
public final class QueueErrorHandler implements Function<Throwable, Void> {
    public final EpgLoader loader;
    public final int kind;

    public QueueErrorHandler(EpgLoader loader, int kind) {
        this.loader = loader;
        this.kind = kind;
    }

    @Override
    public final Void apply(Throwable error) {
        Log.e("GlobalSearchAdapter", "Erreur lors du traitement de la file de métadonnées", error);
        // DeferredUpdate 1 releases one active request, clears processing and runs the queue.
        loader.mainHandler.post(new DeferredUpdate(loader, 1));
        return null;
    }
}
