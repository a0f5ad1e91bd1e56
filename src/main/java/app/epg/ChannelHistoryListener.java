/*
 * Gate for opening the TV player's channel history once the premium check confirms. On
 * confirmation it prepares the activity and posts a delayed ChannelListTask on the main looper. On
 * refusal it only logs.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.PremiumCallback;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ChannelHistoryListener implements PremiumCallback {
    public final VideoPlayerActivity_TV activity;

    public ChannelHistoryListener(VideoPlayerActivity_TV activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        VideoPlayerActivity_TV activity = this.activity;
        // Does nothing when the history layout is absent or while fadeViewVisible is true.
        if (activity.channelHistoryLayout != null && !activity.fadeViewVisible) {
            // The history manager instance is fetched on first use and kept on the activity for
            // later openings.
            if (activity.channelAdapter2 == null) activity.channelAdapter2 = ChannelHistoryManager.getInstance(activity);
            activity.playerView.hideController(); activity.playerView.setUseController(false);
            // The controller is hidden and disabled first, and the task is posted 100 ms later on
            // the main looper, so it runs after that change.
            new Handler(Looper.getMainLooper()).postDelayed(new ChannelListTask(this, 0), 100);
        }
    }

    @Override
    public void onClose() {
        Log.d("VideoPlayerActivity_TV", "Accès à l'historique des chaînes refusé - utilisateur non premium");
    }
}
