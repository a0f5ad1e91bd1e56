package app.epg;

import java.util.function.Consumer;

/**
 * Answers whether an id is in the favourites manager's cached set, once TaskRunnable has loaded
 * it: kind 1 reads the film favourites (channelObservers), kind 2 the channel favourites
 * (serieObservers), kind 0 the series favourites (filmObservers). The answer goes to the callback
 * on the main thread.
 */
public final class SetContainsTask implements Runnable {
    public final FavoritesManager manager;
    public final int id;
    public final Consumer callback;
    public final int kind;

    public SetContainsTask(FavoritesManager manager, int id, Consumer callback, int kind) {
        this.manager = manager;
        this.id = id;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        boolean contains = (kind == 1 ? manager.channelObservers : kind == 2 ? manager.serieObservers : manager.filmObservers).contains(id);
        manager.mainHandler.post(() -> callback.accept(contains));
    }
}
