/*
 * Reacts to the end and start of panel animations, using the kind to decide how to cast and treat
 * the target object. For the channel favorites panel it shows the panel when opening starts, then
 * moves focus into it when the opening finishes. After closing it hides the panel and gives focus
 * back to the player only when no other overlay is showing. The remaining kind hides the search
 * keyword list and recomputes the search grid.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.view.animation.Animation;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class FocusAnimationListener implements Animation.AnimationListener {
    public final int kind;
    /**
     * The target's type depends on kind: ChannelFavoritesManager for 0 and 1, GlobalSearchActivity
     * otherwise; a mismatch throws ClassCastException.
     */
    public final Object target;

    public FocusAnimationListener(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        switch (kind) {
            case 0:
                ChannelFavoritesManager favoritesManager = (ChannelFavoritesManager) target;
                favoritesManager.visible = true;
                // With an empty adapter or no layout manager the list itself takes focus, so D-pad
                // input still lands inside the panel.
                if (favoritesManager.adapter.getItemCount() <= 0 || favoritesManager.recyclerView.getLayoutManager() == null) {
                    favoritesManager.recyclerView.requestFocus();
                } else {
                    // findViewByPosition returns null when row 0 is not laid out yet, hence the
                    // fallback to the list below.
                    View firstItem = favoritesManager.recyclerView.getLayoutManager().findViewByPosition(0);
                    if (firstItem != null) {
                        firstItem.requestFocus();
                    } else {
                        favoritesManager.recyclerView.requestFocus();
                    }
                }
                favoritesManager.callback.getClass();
                return;
            case 1:
                ChannelFavoritesManager closingManager = (ChannelFavoritesManager) target;
                // 8 is View.GONE, so the closed panel no longer takes space or focus.
                closingManager.panel.setVisibility(8);
                closingManager.visible = false;
                VideoPlayerActivity_TV videoPlayerActivity_TV = closingManager.callback.activity;
                // Focus goes back to the player only when controls, info overlay, fade view and
                // buffering are all off, so it never steals focus from a visible overlay.
                if (videoPlayerActivity_TV.playerView != null && !videoPlayerActivity_TV.controlsVisible && !videoPlayerActivity_TV.infoOverlayVisible && !videoPlayerActivity_TV.fadeViewVisible && !videoPlayerActivity_TV.isBuffering) {
                    videoPlayerActivity_TV.playerView.requestFocus();
                }
                return;
            default:
                GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) target;
                globalSearchActivity.keywordsRecyclerView.setVisibility(View.GONE);
                globalSearchActivity.updateGridColumns();
                return;
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
        int currentKind = kind;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
        switch (kind) {
            case 0:
                ((ChannelFavoritesManager) target).panel.setVisibility(0);
                return;
            default:
                return;
        }
    }
}
