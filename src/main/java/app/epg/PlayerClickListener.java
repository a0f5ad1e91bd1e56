/*
 * One click listener class serves several controls on the TV player screen, and each instance is
 * bound to an action code fixed at construction. The codes cover the advanced-options or
 * diagnostics dialog, the audio offset dialog, the premium navigator, replay, the buffer
 * indicator, a background channel task, going back to live, channel history, and favourites for
 * any other code. Most branches only delegate to the activity, while the go-to-live branch
 * rebuilds and restarts the media source itself.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.ui.PlayerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import androidx.appcompat.app.AlertDialog;
import app.util.IptvUtils;
import app.util.TimeoutConfig;

public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final VideoPlayerActivity_TV activity;

    public PlayerClickListener(VideoPlayerActivity_TV playerTv, int action) {
        this.action = action;
        this.activity = playerTv;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerActivity_TV playerTv = this.activity;
        switch (this.action) {
            case 0:
                // Both flags are set first; if the dialog is open it is only dismissed and both
                // flags stay set, otherwise diagnostics open and only the tunnelling flag is
                // cleared.
                playerTv.advancedTunnelingDirty = true;
                playerTv.advancedFormatDirty = true;
                AlertDialog dialog = playerTv.advancedOptionsDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                } else {
                    playerTv.showDiagnosticsDialog(true);
                    playerTv.advancedTunnelingDirty = false;
                    return;
                }
            case 1:
                playerTv.showControls2();
                playerTv.showAudioOffsetDialog();
                return;
            case 2:
                playerTv.showPremiumNavigator();
                return;
            case 3:
                // Replay needs a current channel that reports itself live; otherwise only a short
                // toast is shown.
                if (playerTv.currentChannel == null || !playerTv.currentChannel.isLive()) {
                    Toast.makeText(playerTv, R.string.replay_not_available, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Code 18 of TvActionTask runs on backgroundExecutor, off the UI thread.
                    playerTv.backgroundExecutor.execute(new TvActionTask(playerTv, 18));
                    return;
                }
            case 4:
                playerTv.toggleBufferIndicator();
                return;
            case 5:
                // Does nothing without a current channel; otherwise code 13 goes through
                // runInBackground.
                if (playerTv.currentChannel == null) {
                    return;
                }
                playerTv.runInBackground(new TvActionTask(playerTv, 13));
                return;
            case 6:
                try {
                    if (playerTv.player == null) {
                        Log.w("VideoPlayerActivity_TV", "Player is null, cannot go to live");
                    } else {
                        String url = playerTv.getCurrentStreamUrl();
                        // Only a URL that isLiveStream accepts is reloaded; any other URL is just
                        // logged.
                        if (url != null && VideoPlayerActivity_TV.isLiveStream(url)) {
                            Log.d("VideoPlayerActivity_TV", "Going back to live stream");
                            playerTv.player.pause();
                            boolean adaptive = VideoPlayerActivity_TV.isAdaptiveStream(url);
                            // The same config is applied to the activity and passed to
                            // buildMediaSource, and adaptive is stored before the build, so the
                            // activity and the new source agree.
                            TimeoutConfig config = playerTv.createStreamConfig();
                            playerTv.applyStreamConfig(config);
                            playerTv.adaptiveStream = adaptive;
                            BaseMediaSource source = playerTv.buildMediaSource(url, true, adaptive, config);
                            // A null source leaves the player paused on its old source.
                            if (source == null) {
                                Log.e("VideoPlayerActivity_TV",
                                        "Impossible de reconstruire la MediaSource pour le direct");
                            } else {
                                playerTv.resetPlaybackState();
                                // Passing true resets the position, so prepare and play start from
                                // the source's default position; the calls after that bring the
                                // UI, timeshift flag and stored URL in line.
                                playerTv.player.setMediaSource(source, true);
                                playerTv.onMediaSourceSet();
                                playerTv.player.prepare();
                                playerTv.player.play();
                                playerTv.onPlaybackStarted();
                                playerTv.refreshLiveUi();
                                playerTv.updateLivePosition(playerTv.player.getCurrentPosition());
                                playerTv.setTimeshiftActive(false);
                                playerTv.currentUrl = url;
                                playerTv.updateStreamUrl(url);
                                playerTv.refreshChannelInfo();
                                ChaineTVEntity channel = playerTv.currentChannel;
                                if (channel != null) {
                                    playerTv.updateChannelDisplay(channel);
                                }
                                Log.i("VideoPlayerActivity_TV", "Successfully returned to live stream");
                            }
                        } else {
                            Log.w("VideoPlayerActivity_TV", "Current stream is not live or URL is null");
                        }
                    }
                } catch (Exception e) {
                    // Every exception in the rebuild is caught here, so the click cannot crash the
                    // activity.
                    Log.e("VideoPlayerActivity_TV", "Error returning to live stream", e);
                    androidx.recyclerview.widget.j.t(playerTv, R.string.toast_error_return_to_live, playerTv, 0);
                }
                return;
            case 7:
                playerTv.playerView.hideController();
                PlayerView playerView = playerTv.playerView;
                if (playerView != null) {
                    // Turning the controller off keeps it from showing again while the premium
                    // history section is open.
                    playerView.setUseController(false);
                }
                IptvUtils.openPremiumSection(playerTv, playerTv.getString(R.string.premium_channel_history), new ChannelHistoryListener(playerTv));
                return;
            default:
                // Every action code above 7 ends here.
                IptvUtils.openPremiumFavorites(playerTv, playerTv.getString(R.string.favoris), new PremiumGateListener(playerTv, 0));
                return;
        }
    }
}
