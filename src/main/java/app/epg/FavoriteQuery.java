/*
 * Answers a yes/no favorite query: it looks up an int value in one of three collections on a
 * FavoritesManager and passes the boolean, wrapped in a BooleanConsumerTask with the consumer, to
 * FavoritesManager.runOnMainThread.
 */
package app.epg;

import java.util.function.Consumer;

public final class FavoriteQuery implements Runnable {
    public final int mode;
    public final Consumer callback;
    public final FavoritesManager owner;
    public final int value;

    public FavoriteQuery(FavoritesManager favoritesManager, int i, Consumer consumer, int i2) {
        this.mode = i2;
        this.owner = favoritesManager;
        this.value = i;
        this.callback = consumer;
    }

    @Override
    public final void run() {
        // Mode 0 reads filmObservers, mode 1 channelObservers and any other mode serieObservers;
        // each result task also gets its own tag, 2, 1 or 0.
        switch (this.mode) {
            case 0:
                FavoritesManager.runOnMainThread(new BooleanConsumerTask((Consumer) this.callback, this.owner.filmObservers.contains(this.value), 2));
                return;
            case 1:
                FavoritesManager.runOnMainThread(new BooleanConsumerTask((Consumer) this.callback, this.owner.channelObservers.contains(this.value), 1));
                return;
            default:
                FavoritesManager.runOnMainThread(new BooleanConsumerTask((Consumer) this.callback, this.owner.serieObservers.contains(this.value), 0));
                return;
        }
    }
}
