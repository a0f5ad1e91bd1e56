/*
 * A two-argument callback that ignores both arguments and removes its key from the films
 * activity's inFlightKeys. Every kind does the same removal, whatever result or error it is called
 * with.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.function.BiConsumer;

public final class FavoriteRemover implements BiConsumer {
    public final int kind;
    public final FilmsActivity activity;
    public final String key;

    public FavoriteRemover(FilmsActivity filmsActivity, String str, int i) {
        this.kind = i;
        this.activity = filmsActivity;
        this.key = str;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                this.activity.inFlightKeys.remove(this.key);
                break;
            default:
                this.activity.inFlightKeys.remove(this.key);
                break;
        }
    }
}
