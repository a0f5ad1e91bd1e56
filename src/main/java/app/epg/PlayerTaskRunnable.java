/*
 * Runs one of several timed jobs for VideoPlayerActivity_TV, chosen by mode. Modes 0 and 3 refresh
 * the clock and reschedule themselves on uiHandler at the next minute boundary. Mode 2 is a
 * playback health monitor on mainHandler that checks every 5 s. Mode 4 reloads EPG data for the
 * focused or selected channel every 60 s on channelSwitchHandler. The other modes are one-shot:
 * hiding the spinner or channel number, restarting preparation and playback, and applying a
 * pending audio offset. Modes 0, 3 and 4 repost themselves on every run; mode 2 reposts only while
 * hasVideoFormat is true.
 */
package app.epg;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PlayerTaskRunnable implements Runnable {
    /**
     * Values 0 to 6 pick a case; any other value applies the pending audio offset.
     */
    public final int mode;
    public final VideoPlayerActivity_TV player;

    public PlayerTaskRunnable(VideoPlayerActivity_TV player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                VideoPlayerActivity_TV activity = this.player;
                activity.updateClock();
                long currentTimeMillis = System.currentTimeMillis();
                // Delay to the next whole minute: at 42,500 ms past a minute the next run is
                // 17,500 ms later, and exactly on a boundary it waits a full 60,000 ms.
                activity.uiHandler.postDelayed(this, 60000 - (currentTimeMillis % 60000));
                return;
            }
            case 1: {
                VideoPlayerActivity_TV activity = this.player;
                activity.setSpinnerVisible(false);
                return;
            }
            case 2:
                // Playback health monitor: restarts the stream when playback stalls or buffers too long
                if (this.player.hasVideoFormat) {
                    ExoPlayer exoPlayer = this.player.player;
                    Handler handler = this.player.mainHandler;
                    if (exoPlayer != null) {
                        try {
                            // Timers use elapsedRealtime, so wall-clock changes do not affect
                            // stall detection.
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            int playbackState = this.player.player.getPlaybackState();
                            boolean playWhenReady = this.player.player.getPlayWhenReady();
                            boolean isLiveStream = VideoPlayerActivity_TV.isLiveStream(this.player);
                            boolean isSuppressed = this.player.player.getPlaybackSuppressionReason() != 0;
                            // Catch-up playback gets shorter limits: 15 s without progress and 20
                            // s of buffering, versus 40 s and 45 s otherwise.
                            long stallTimeoutMs = this.player.isCatchupPlayback ? 15000 : 40000;
                            long bufferingTimeoutMs = this.player.isCatchupPlayback ? 20000 : 45000;
                            // While paused or suppressed nothing is counted: the buffering timer
                            // returns to the unset sentinel, the stall timer restarts now, and the
                            // current position becomes the reference.
                            if (!playWhenReady || isSuppressed) {
                                this.player.lastPositionMs3 = -9223372036854775807L;
                                this.player.lastPositionMs2 = elapsedRealtime;
                                this.player.lastSeekPositionMs = this.player.player.getCurrentPosition();
                            } else if (playbackState == 3) {
                                long currentPosition = this.player.player.getCurrentPosition();
                                long bufferedPosition = this.player.player.getBufferedPosition();
                                // An unset buffered position counts as nothing buffered ahead.
                                long bufferedAhead = bufferedPosition == -9223372036854775807L ? 0 : bufferedPosition - currentPosition;
                                long lastSeekPosition = this.player.lastSeekPositionMs;
                                // Example: with reference 10,000, a position of 10,400 is not
                                // progress; 10,600 is, and becomes the new reference.
                                if (lastSeekPosition == -9223372036854775807L || currentPosition > lastSeekPosition + 500) {
                                    this.player.lastSeekPositionMs = currentPosition;
                                    this.player.lastPositionMs2 = elapsedRealtime;
                                } else if (bufferedAhead > 1500) {
                                    this.player.lastPositionMs2 = elapsedRealtime;
                                } else if (isLiveStream && this.player.lastPositionMs2 != -9223372036854775807L && elapsedRealtime - this.player.lastPositionMs2 > stallTimeoutMs) {
                                    // Catch-up first tries resumeLivePlayback; restartStream runs
                                    // when that returns false or when not in catch-up. The timer
                                    // then restarts, so the next recovery needs a full new
                                    // timeout.
                                    if (!this.player.isCatchupPlayback || !this.player.resumeLivePlayback("position-stall")) {
                                        this.player.restartStream("position-stall");
                                    }
                                    this.player.lastPositionMs2 = elapsedRealtime;
                                }
                                // Being ready ends any buffering period.
                                this.player.lastPositionMs3 = -9223372036854775807L;
                            } else if (playbackState == 2 && playWhenReady) {
                                // State 2 (buffering): the first tick records the start time, and
                                // later ticks on a live stream compare against bufferingTimeoutMs.
                                if (this.player.lastPositionMs3 == -9223372036854775807L) {
                                    this.player.lastPositionMs3 = elapsedRealtime;
                                } else if (isLiveStream && elapsedRealtime - this.player.lastPositionMs3 > bufferingTimeoutMs) {
                                    if (!this.player.isCatchupPlayback || !this.player.resumeLivePlayback("buffering-timeout")) {
                                        this.player.restartStream("buffering-timeout");
                                    }
                                    // Restarting the timer spaces repeated recoveries one full
                                    // timeout apart.
                                    this.player.lastPositionMs3 = elapsedRealtime;
                                }
                            } else if (playbackState == 4 && playWhenReady && isLiveStream && this.player.isCatchupPlayback && !this.player.resumeLivePlayback("ended-monitor")) {
                                this.player.restartStream("ended-monitor");
                            }
                            // hasVideoFormat is read again after the checks, so the monitor stops
                            // rescheduling once it turns false.
                            if (this.player.hasVideoFormat) {
                                handler.postDelayed(this, 5000);
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            Log.w("VideoPlayerActivity_TV", "Playback health monitor error", e);
                            if (this.player.hasVideoFormat) {
                                handler.postDelayed(this, 5000);
                                return;
                            }
                            return;
                        } catch (Throwable th) {
                            if (this.player.hasVideoFormat) {
                                handler.postDelayed(this, 5000);
                            }
                            throw th;
                        }
                    } else if (this.player.hasVideoFormat) {
                        handler.postDelayed(this, 5000);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 3: {
                VideoPlayerActivity_TV activity = this.player;
                activity.updateClock();
                long currentTimeMillis = System.currentTimeMillis();
                // Same next-minute delay as mode 0, computed by rounding up: t = 125,000 gives (2
                // + 1) × 60,000 − 125,000 = 55,000 ms.
                activity.uiHandler.postDelayed(this, ((currentTimeMillis / 60000) + 1) * 60000 - currentTimeMillis);
                return;
            }
            case 5: {
                VideoPlayerActivity_TV activity = this.player;
                activity.hideChannelNumber();
                return;
            }
            // Restarts playback only if the activity is not finishing and still has a player; the
            // seek state is reset after play.
            case 6: {
                VideoPlayerActivity_TV activity = this.player;
                if (!activity.isFinishing() && activity.player != null) {
                    activity.showPreviewLoading();
                    activity.player.prepare();
                    activity.player.play();
                    activity.resetSeekState();
                    activity.updatePlaybackUi();
                    return;
                }
                return;
            }
            case 4: {
                VideoPlayerActivity_TV activity = this.player;
                // The EPG refresh runs only while isBuffering is set and categoryAdapter2 exists,
                // but the 60 s repost below happens every time.
                if (activity.isBuffering && activity.categoryAdapter2 != null) {
                    ChaineTVEntity channel;
                    // With focus on the category list, the channel comes from the focused row's
                    // adapter position, otherwise from the adapter's selectedPosition; no focused
                    // child means no channel.
                    if (activity.categoryRecyclerView2.hasFocus()) {
                        View focusedChild = activity.categoryRecyclerView2.getFocusedChild();
                        if (focusedChild != null) {
                            channel = activity.categoryAdapter2.getChannel(activity.categoryRecyclerView2.getChildAdapterPosition(focusedChild));
                        } else {
                            channel = null;
                        }
                    } else {
                        ChannelNavigatorAdapter channelNavigatorAdapter = activity.categoryAdapter2;
                        channel = channelNavigatorAdapter.getChannel(channelNavigatorAdapter.selectedPosition);
                    }
                    if (channel != null) {
                        if (activity.isBuffering && activity.epgRecyclerView != null && activity.epgAdapter != null) {
                            View progressView = activity.progressBar;
                            if (progressView != null) {
                                progressView.setVisibility(0);
                            }
                            View bitrateView = activity.bitrateText;
                            if (bitrateView != null) {
                                bitrateView.setVisibility(8);
                            }
                            View epgView = activity.epgRecyclerView;
                            if (epgView != null) {
                                epgView.setVisibility(8);
                            }
                            // The list is cleared and the progress bar shown before
                            // loadAndFillEpg, so old entries are hidden while new ones load.
                            activity.epgAdapter.submitList(null);
                            activity.loadAndFillEpg(channel, false);
                        } else {
                            // Reached when the EPG list or its adapter is missing: the bitrate
                            // text replaces the progress bar and any EPG list is emptied.
                            Log.w("VideoPlayerActivity_TV", "loadEpgForChannel: Chargement annulé (panneau non visible ou vues/adapter/channel null).");
                            View progressView = activity.progressBar;
                            if (progressView != null) {
                                progressView.setVisibility(8);
                            }
                            View bitrateView = activity.bitrateText;
                            if (bitrateView != null) {
                                bitrateView.setVisibility(0);
                            }
                            View epgView = activity.epgRecyclerView;
                            if (epgView != null) {
                                epgView.setVisibility(8);
                            }
                            RecyclerView.Adapter epgAdapter = activity.epgAdapter;
                            if (epgAdapter != null) {
                                ((ListAdapter) epgAdapter).submitList(null);
                            }
                        }
                    }
                }
                activity.channelSwitchHandler.postDelayed(this, 60000);
                return;
            }
            default: {
                VideoPlayerActivity_TV activity = this.player;
                // The pending flag is cleared before the stored offset is applied.
                activity.audioOffsetPending = false;
                activity.applyAudioOffset(activity.audioOffsetPendingMs);
                return;
            }
        }
    }
}
