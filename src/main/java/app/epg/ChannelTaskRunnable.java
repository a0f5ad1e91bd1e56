/*
 * Runs one of several deferred player-screen actions for a single channel, chosen by the kind
 * passed at construction, on whatever thread runs it. The actions are: prefetching the streams on
 * either side of the current channel, recording the channel in watch history once it has played
 * long enough, looking up its current program, loading its EPG, or switching to it. Every branch
 * reads or writes state on the player activity, and the prefetch branch also reads the shared
 * ChannelCache list and index.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.List;

/**
 * Each instance holds one channel and one action code; kinds other than 0 to 5 behave like kind 4.
 */
public final class ChannelTaskRunnable implements Runnable {
    public final int kind;
    public final VideoPlayerActivity_TV tvActivity;
    public final ChaineTVEntity channel;

    public ChannelTaskRunnable(VideoPlayerActivity_TV videoPlayerActivity_TV, ChaineTVEntity chaineTVEntity, int kind) {
        this.kind = kind;
        this.tvActivity = videoPlayerActivity_TV;
        this.channel = chaineTVEntity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                int delaySeconds = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                tvActivity.getClass();
                try {
                    // Neighbors are resolved against the cached channel list, so prefetching does
                    // nothing until that cache is filled.
                    List<ChaineTVEntity> allowedList = ChannelCache.getChannels();
                    if (allowedList != null && !allowedList.isEmpty()) {
                        Log.v("ChannelCache", "getCurrentChannelIndex: Retour de " + ChannelCache.currentChannelIndex);
                        int currentIndex = ChannelCache.currentChannelIndex;
                        // A stale or unset cached index falls back to a search by channel id; if
                        // the channel is absent too, nothing is prefetched.
                        if (currentIndex < 0 || currentIndex >= allowedList.size()) {
                            int foundIndex = -1;
                            if (channel != null) {
                                for (int j = 0; j < allowedList.size(); j++) {
                                    if (allowedList.get(j) != null && allowedList.get(j).id == channel.id) {
                                        foundIndex = j;
                                        break;
                                    }
                                }
                            }
                            currentIndex = foundIndex;
                            if (currentIndex < 0 || currentIndex >= allowedList.size()) {
                                return;
                            }
                        }
                        // Indices wrap around the list: with 5 channels and current index 4, next
                        // is 0 and previous is 3. With a single channel, next equals current and
                        // is skipped.
                        int nextIndex = (currentIndex + 1) % allowedList.size();
                        if (nextIndex != currentIndex) {
                            tvActivity.prefetchStream(nextIndex, allowedList);
                        }
                        // With 2 channels and current 0, both next and previous are 1, so
                        // prefetchStream is called twice with index 1.
                        if (allowedList.size() > 1) {
                            int previousIndex = (currentIndex - 1 + allowedList.size()) % allowedList.size();
                            if (previousIndex != currentIndex) {
                                tvActivity.prefetchStream(previousIndex, allowedList);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("VideoPlayerActivity_TV", "scheduleNeighborStreamPrefetch: unable to schedule", e);
                }
                return;
            case 1:
                // History is recorded only if the same channel is still playing when this runs, so
                // a quick zap away records nothing.
                ChaineTVEntity activeChannel = tvActivity.currentChannel2;
                if (activeChannel != null && activeChannel.id == channel.id) {
                    String tvgId = activeChannel.tvgId;
                    // This kind also requires a non-empty tvgId and, unlike kind 5, does not check
                    // channelAdapter2 for null.
                    if (tvgId != null && !tvgId.isEmpty()) {
                        // Play time is measured from lastPositionMs; for example, with a 10000 ms
                        // threshold, a channel started 12000 ms ago is added.
                        long watchedDuration = System.currentTimeMillis() - tvActivity.lastPositionMs;
                        long threshold = tvActivity.getHistoryWatchThreshold();
                        if (watchedDuration >= threshold) {
                            tvActivity.channelAdapter2.addChannel(channel);
                        }
                    }
                }
                return;
            case 2:
                int delaySeconds2 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                // The lookup runs here and only the result is handed to the UI thread through an
                // EpgProgramTask of kind 0.
                EPGEntity currentProgram = tvActivity.findCurrentProgram(channel);
                tvActivity.runOnUiThread(new EpgProgramTask(tvActivity, currentProgram, 0));
                return;
            case 3:
                int delaySeconds3 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                tvActivity.loadAndFillEpg(channel, false);
                // Clearing hideListRunnable after the EPG load tells the activity that no pending
                // hide task is outstanding.
                tvActivity.hideListRunnable = null;
                return;
            case 4:
                int delaySeconds4 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                tvActivity.switchToChannel(channel);
                return;
            // Same watch-time rule as kind 1, but with no tvgId requirement and with a null check
            // on the history manager.
            case 5:
                ChaineTVEntity currentChannel = tvActivity.currentChannel2;
                if (currentChannel != null && currentChannel.id == channel.id) {
                    long watchedDurationMs = System.currentTimeMillis() - tvActivity.lastPositionMs;
                    long thresholdMs = tvActivity.getHistoryWatchThreshold();
                    if (watchedDurationMs >= thresholdMs) {
                        ChannelHistoryManager historyManager = tvActivity.channelAdapter2;
                        if (historyManager != null) {
                            historyManager.addChannel(channel);
                        }
                    }
                }
                return;
            default:
                int delaySeconds5 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                tvActivity.switchToChannel(channel);
                return;
        }
    }
}
