/*
 * Clears a FilmsAdapter by handing it a new empty list through replaceItems. All three kind
 * branches behave identically, so the kind value does not change the outcome.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;

public final class FilmsListResetTask implements Runnable {
    public final int kind;
    public final FilmsAdapter adapter;

    public FilmsListResetTask(final FilmsAdapter adapter, final int kind) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final FilmsAdapter adapter = this.adapter;
                DecelerateInterpolator decelerate = FilmsActivity.DECELERATE;
                // A fresh empty list is created on each run instead of reusing one.
                adapter.replaceItems(new ArrayList<>());
                break;
            }
            case 1: {
                final FilmsAdapter adapter2 = this.adapter;
                DecelerateInterpolator decelerate2 = FilmsActivity.DECELERATE;
                adapter2.replaceItems(new ArrayList<>());
                break;
            }
            default: {
                final FilmsAdapter adapter3 = this.adapter;
                DecelerateInterpolator decelerate3 = FilmsActivity.DECELERATE;
                adapter3.replaceItems(new ArrayList<>());
                break;
            }
        }
    }
}
