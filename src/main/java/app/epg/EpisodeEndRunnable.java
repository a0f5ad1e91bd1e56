/*
 * Deferred work for an autoplay listener's VideoPlayerActivity: action 0 runs end-of-episode
 * handling, and any other action marks the episode as watched.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class EpisodeEndRunnable implements Runnable {
    public final AutoplayListener listener;
    public final int action;

    public EpisodeEndRunnable(AutoplayListener autoplayListener, int i) {
        this.action = i;
        this.listener = autoplayListener;
    }

    @Override
    public final void run() {
        AutoplayListener autoplayListener = this.listener;
        switch (this.action) {
            case 0:
                VideoPlayerActivity videoPlayerActivity = autoplayListener.activity;
                try {
                    videoPlayerActivity.handleEpisodeEnded();
                    return;
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity", "Erreur lors du handleEpisodeEnded depuis autoplayListener", e);
                    videoPlayerActivity.autoplayInProgress = false;
                    videoPlayerActivity.autoplayStartTime = 0L;
                    videoPlayerActivity.autoplayFallbackTriggered = false;
                    return;
                }
            default:
                autoplayListener.activity.markEpisodeWatched();
                return;
        }
    }
}
