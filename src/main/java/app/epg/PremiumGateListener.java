/*
 * Callback for a premium check in the TV player: onClose only logs the refusal, and onConfirm
 * opens the feature. Action 0 concerns favorites and toggles the favorites panel; any other action
 * opens the channel category panel.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import androidx.media3.ui.PlayerView;

import app.util.PremiumCallback;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PremiumGateListener implements PremiumCallback {
    public final VideoPlayerActivity_TV activity;
    public final int action;

    public PremiumGateListener(VideoPlayerActivity_TV videoPlayerActivity_TV, int i) {
        this.action = i;
        this.activity = videoPlayerActivity_TV;
    }

    @Override // app.util.DialogCallback
    public final void onClose() {
        switch (this.action) {
            case 0:
                Log.d("VideoPlayerActivity_TV", "Acc\u00e8s aux favoris refus\u00e9 depuis le bouton - utilisateur non premium");
                return;
            default:
                Log.d("VideoPlayerActivity_TV", "Acc\u00e8s au navigateur de cha\u00eenes refus\u00e9 - utilisateur non premium");
                return;
        }
    }

    @Override // app.util.DialogCallback
    public final void onConfirm() {
        switch (this.action) {
            case 0:
                // Toggles the panel: hides it when visible and otherwise shows the favorites menu;
                // a missing manager is only logged as an error.
                ChannelFavoritesManager channelFavoritesManager = this.activity.audioOptionsDialog;
                if (channelFavoritesManager != null) {
                    if (channelFavoritesManager.visible) {
                        channelFavoritesManager.hidePanel();
                        return;
                    } else {
                        channelFavoritesManager.showFavoritesMenu();
                        return;
                    }
                }
                Log.e("VideoPlayerActivity_TV", "btnFavorites cliqu\u00e9, mais channelFavoritesManager est null !");
                return;
            default:
                VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
                // Opens only when the panel exists and isBuffering is false; isBuffering is set to
                // true below, so a second confirm does nothing until something clears it.
                if (videoPlayerActivity_TV.categoryPanelView != null && !videoPlayerActivity_TV.isBuffering) {
                    videoPlayerActivity_TV.hideOverlays();
                    PlayerView playerView = videoPlayerActivity_TV.playerView;
                    // The player controls are hidden and also disabled, so they cannot reappear
                    // over the panel.
                    if (playerView != null) {
                        playerView.hideController();
                        videoPlayerActivity_TV.playerView.setUseController(false);
                    }
                    View view = videoPlayerActivity_TV.overlayView;
                    if (view != null) {
                        view.clearAnimation();
                        // 8 is View.GONE, and the 0 used for the panel below is View.VISIBLE.
                        videoPlayerActivity_TV.overlayView.setVisibility(8);
                    }
                    videoPlayerActivity_TV.isBuffering = true;
                    videoPlayerActivity_TV.lastZapTime = 0L;
                    videoPlayerActivity_TV.lastSwitchTime = 0L;
                    videoPlayerActivity_TV.categoryPanelView.setVisibility(0);
                    videoPlayerActivity_TV.categoryPanelView.startAnimation(videoPlayerActivity_TV.slideInAnimation);
                    videoPlayerActivity_TV.resetPlaybackViews();
                    return;
                }
                return;
        }
    }
}
