/*
 * Adapts Media3 player callbacks to the TV player activity, VideoPlayerActivity_TV. Most events
 * are forwarded directly to activity methods, and the control UI is refreshed after every
 * play/pause change and every playback-state change. The logic here covers a user-requested resume
 * while the isLoadingPrograms flag is set (which the log describes as following a terminal error),
 * clearing recovery counters once playback is ready, and restarting catch-up playback that reaches
 * its end. Track info refreshes are deferred through mainHandler2 when it exists, and run
 * immediately otherwise.
 */
package app.epg;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TvPlayerEventListener implements Player.Listener {

    public final VideoPlayerActivity_TV activity;

    public TvPlayerEventListener(VideoPlayerActivity_TV videoPlayerActivity_TV) {
        this.activity = videoPlayerActivity_TV;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsPlayingChanged(boolean isPlaying) {
        int i = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
        this.activity.refreshPlaybackControls();
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        // Reason 1 is Media3's user-request reason, so a resume caused by focus or audio changes
        // never triggers this reset.
        if (playWhenReady && videoPlayerActivity_TV.isLoadingPrograms && reason == 1) {
            Log.d("VideoPlayerActivity_TV", "Manual playback resume detected after terminal error; resetting state");
            // Pending state is reset before prepare() and play(), so the new attempt starts
            // without the earlier error state.
            videoPlayerActivity_TV.resetPendingState();
            Player player = videoPlayerActivity_TV.player;
            if (player != null) {
                videoPlayerActivity_TV.showPreviewLoading();
                videoPlayerActivity_TV.player.prepare();
                videoPlayerActivity_TV.player.play();
                videoPlayerActivity_TV.resetSeekState();
                videoPlayerActivity_TV.updateOverlay();
            }
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int i) {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        // Media3 STATE_READY: a stream that has started clears its retry counter, so the next
        // failure starts counting from zero.
        if (i == 3) {
            int switchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
            videoPlayerActivity_TV.hideLoadingView();
            videoPlayerActivity_TV.resetPendingState();
            videoPlayerActivity_TV.liveRecoveryAttempts = 0;
            videoPlayerActivity_TV.resetSeekState();
            videoPlayerActivity_TV.updateOverlay();
            Player player = videoPlayerActivity_TV.player;
            if (player != null) {
                videoPlayerActivity_TV.updateTimeDisplay(player.getCurrentPosition());
            }
            videoPlayerActivity_TV.setSpinnerVisible(false);

            Handler handler = videoPlayerActivity_TV.mainHandler2;
            if (handler != null) {
                // The track info refresh is delayed 200 ms so it runs after the other updates made
                // in this branch.
                handler.postDelayed(new ChannelRefreshTask(this, 0), 200);
            } else {
                videoPlayerActivity_TV.refreshTrackInfo();
            }

        } else if (i == 2) {
            int switchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
            videoPlayerActivity_TV.showPreviewLoading();
            Player player = videoPlayerActivity_TV.player;
            if (player != null && player.getPlayWhenReady()) {
                // Stores the monotonic clock time at which buffering began while playback was
                // intended; buffering while paused leaves the stored time unchanged.
                videoPlayerActivity_TV.lastPositionMs3 = SystemClock.elapsedRealtime();
            }
        } else if (i == 4) {
            Player player = videoPlayerActivity_TV.player;
            // An end is acted on only for catch-up playback of a live stream that was meant to
            // keep playing. If the resume attempt reports failure, the stream is restarted with
            // the same reason label.
            if (player != null && player.getPlayWhenReady() && videoPlayerActivity_TV.isLiveStream() && videoPlayerActivity_TV.isCatchupPlayback) {
                boolean resumed = videoPlayerActivity_TV.resumeLivePlayback("state-ended");
                if (!resumed) {
                    videoPlayerActivity_TV.restartStream("state-ended");
                }
            }
        }
        int switchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
        // Runs for every state, including those not handled above, such as idle.
        videoPlayerActivity_TV.refreshPlaybackControls();
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException playbackException) {
        int i = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
        this.activity.handlePlaybackError(playbackException);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTracksChanged(Tracks tracks) {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        VideoPlayerActivity_TV.logAudioTracks(videoPlayerActivity_TV, tracks);

        Handler handler = videoPlayerActivity_TV.mainHandler2;
        if (handler != null) {
            // The refresh is deferred 150 ms and logging happens first, so the audio tracks are
            // logged even when the activity has no handler.
            handler.postDelayed(new ChannelRefreshTask(this, 1), 150);
        } else {
            videoPlayerActivity_TV.refreshTrackInfo();
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onVideoSizeChanged(VideoSize videoSize) {
        int i = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
        this.activity.onVideoSizeChanged(videoSize);
    }
}
