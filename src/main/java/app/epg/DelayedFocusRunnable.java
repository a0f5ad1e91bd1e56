/*
 * Runs one of three deferred focus or error steps for a ChannelFavoritesManager, chosen by mode.
 * Mode 0 focuses the row after a given position, scrolling first and posting itself again as mode
 * 2 when that row has no view yet. Mode 2 only focuses a row that is already laid out. Mode 1
 * shows a toast and refreshes the manager at the position. Modes 0 and 1 do nothing once the
 * activity is finishing or destroyed.
 */
package app.epg;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class DelayedFocusRunnable implements Runnable {
    public final int mode;
    public final ChannelFavoritesManager owner;
    public final int position;

    public DelayedFocusRunnable(ChannelFavoritesManager owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ChannelFavoritesManager channelFavorites = this.owner;
                Activity activity = channelFavorites.activity;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (channelFavorites.recyclerView.getLayoutManager() != null) {
                    int itemCount = channelFavorites.adapter.getItemCount();
                    int target;
                    if (itemCount == 0) {
                        target = -1;
                    } else {
                        // Élément suivant la position donnée, borné à la liste
                        target = 0;
                        int previous = this.position;
                        if (previous != -1) {
                            int next = previous + 1;
                            if (next >= itemCount) {
                                next = itemCount - 1;
                            }
                            target = Math.max(0, next);
                        }
                    }
                    if (target != -1) {
                        View itemView = channelFavorites.recyclerView.getLayoutManager().findViewByPosition(target);
                        if (itemView != null) {
                            itemView.requestFocus();
                            return;
                        } else {
                            // Scrolling only schedules a layout, so the focus attempt is posted to
                            // run after it; if the row still has no view then, there is no further
                            // retry.
                            channelFavorites.recyclerView.scrollToPosition(target);
                            channelFavorites.recyclerView.post(new DelayedFocusRunnable(channelFavorites, target, 2));
                            return;
                        }
                    }
                    return;
                }
                return;
            case 1:
                ChannelFavoritesManager favoritesManager = this.owner;
                VideoPlayerActivity_TV playerActivity = favoritesManager.activity;
                if (playerActivity.isFinishing() || playerActivity.isDestroyed()) {
                    return;
                }
                // Duration 0 is Toast.LENGTH_SHORT; the refresh follows the toast at the same
                // position.
                Toast.makeText(playerActivity, R.string.toast_erreur_lors_de_la, 0).show();
                favoritesManager.refresh(this.position);
                return;
            default:
                View focusTarget = this.owner.recyclerView.getLayoutManager().findViewByPosition(this.position);
                if (focusTarget != null) {
                    focusTarget.requestFocus();
                    return;
                }
                return;
        }
    }
}
