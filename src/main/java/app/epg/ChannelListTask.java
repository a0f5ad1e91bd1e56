/*
 * Two-step Runnable that shows the channel history panel and then fills it. Kind 0 touches views,
 * so it has to run on the UI thread: it makes channelHistoryLayout visible, starts its fade-in
 * animation and queues a kind 1 copy of itself through runInBackground. Any other kind reads the
 * recent channels from channelAdapter2, keeps only those with a non-empty tvgId, and posts that
 * list back to the UI thread as an ActionRunnable of kind 5.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

public final class ChannelListTask implements Runnable
{
    public final int kind;
    public final ChannelHistoryListener listener;

    public ChannelListTask(ChannelHistoryListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ChannelHistoryListener channelHistoryListener = this.listener;
                final VideoPlayerActivity_TV activity = channelHistoryListener.activity;
                activity.channelHistoryLayout.setVisibility(View.VISIBLE);
                activity.channelHistoryLayout.startAnimation(activity.fadeInAnimation2);
                // The recent-channel lookup runs through runInBackground, and its filtered result
                // comes back through runOnUiThread at the end of the default branch.
                activity.runInBackground(new ChannelListTask(channelHistoryListener, 1));
                break;
            default:
                final ChannelHistoryListener historyListener = this.listener;
                final VideoPlayerActivity_TV playerActivity = historyListener.activity;
                ArrayList<ChaineTVEntity> items = playerActivity.channelAdapter2.getRecentChannels();
                ArrayList<ChaineTVEntity> channelsWithTvgId = new ArrayList<>();

                // Null entries and channels whose tvgId is null or empty are dropped with a
                // warning; for example, three recent channels with one missing tvgId yield a list
                // of two.
                for (ChaineTVEntity channel : items) {
                    if (channel != null && channel.tvgId != null && !channel.tvgId.isEmpty()) {
                        channelsWithTvgId.add(channel);
                    } else {
                        Log.w("VideoPlayerActivity_TV", "Chaîne trouvée par ID mais sans tvgId valide: " + (channel != null ? channel.name + " (missing tvgId)" : "null entity"));
                    }
                }
                // The list may be empty when no recent channel has a tvgId; it is handed over as
                // is.
                playerActivity.runOnUiThread(new ActionRunnable(historyListener, channelsWithTvgId, 5));
                break;
        }
    }
}
