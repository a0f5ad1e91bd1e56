/*
 * Reacts to ExoPlayer analytics events for the TV player activity by logging them, resetting or
 * seeding the activity's frame-rate estimator, and posting a PlayerTaskRunner step on the
 * activity's main handler. Which step runs depends on whether channelDataLoader has auto frame
 * rate on: with it on, only track and size changes post steps, and with it off, each of the four
 * events posts its own step. Each delay is 500 ms except the size change with auto frame rate on,
 * which waits 1500 ms. While channelDataLoader is null, events post no step.
 */
package app.epg;

import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PlaybackAnalyticsListener implements AnalyticsListener {

    public final VideoPlayerActivity_TV activity;

    public PlaybackAnalyticsListener(VideoPlayerActivity_TV activity) {
        this.activity = activity;
    }

    @Override
    public final void onTracksChanged(EventTime eventTime, Tracks tracks) {
        Log.d("VideoPlayerActivity_TV", "Tracks changées");

        VideoPlayerActivity_TV activity = this.activity;
        if (activity.channelDataLoader == null) {
            return;
        }

        if (activity.channelDataLoader.autoFramerateEnabled) {
            if (activity.frameRateEstimator != null) {
                activity.frameRateEstimator.reset();
            }
            // Both branches wait 500 ms; only the step number differs.
            activity.getMainHandler().postDelayed(new PlayerTaskRunner(this, 4), 500);
        } else {
            activity.getMainHandler().postDelayed(new PlayerTaskRunner(this, 5), 500);
        }
    }

    @Override
    public final void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        VideoPlayerActivity_TV activity = this.activity;
        if (activity.frameRateEstimator != null) {
            activity.frameRateEstimator.reset();
        }
        // With auto frame rate on, losing video only resets the estimator and posts nothing.
        if (activity.channelDataLoader != null && !activity.channelDataLoader.autoFramerateEnabled) {
            activity.getMainHandler().postDelayed(new PlayerTaskRunner(this, 3), 500);
        }
    }

    /**
     * Appelé quand le format vidéo change (codec, résolution ou FPS).
     */
    @Override
    public final void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        String formatStr = format != null ? format.toString() : "null";
        Log.d("VideoPlayerActivity_TV", "Format vidéo changé: " + formatStr);

        VideoPlayerActivity_TV activity = this.activity;
        if (activity.frameRateEstimator != null) {
            activity.frameRateEstimator.reset();
            // Format.NO_VALUE marks an unknown rate; only a known positive rate, e.g. 25.0 or
            // 59.94, seeds the estimator right after its reset.
            if (format != null && format.frameRate != Format.NO_VALUE && format.frameRate > 0) {
                // On alimente le FrameRateEstimator avec le FPS annoncé par le format
                activity.frameRateEstimator.updateFps(format.frameRate);
            }
        }

        // Called on each format change, including a null format, whether or not the estimator
        // exists.
        activity.logVideoFormat(format, "Format change");
        if (activity.channelDataLoader != null && !activity.channelDataLoader.autoFramerateEnabled) {
            activity.getMainHandler().postDelayed(new PlayerTaskRunner(this, 2), 500);
        }
    }

    @Override
    public final void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        Log.d("VideoPlayerActivity_TV", "Taille vidéo changée: " + videoSize.width + "x" + videoSize.height);

        VideoPlayerActivity_TV activity = this.activity;
        if (activity.channelDataLoader == null) {
            return;
        }

        if (activity.channelDataLoader.autoFramerateEnabled) {
            if (activity.frameRateEstimator != null) {
                activity.frameRateEstimator.reset();
            }
            // Délai plus long que pour les autres événements
            activity.getMainHandler().postDelayed(new PlayerTaskRunner(this, 0), 1500);
        } else {
            activity.getMainHandler().postDelayed(new PlayerTaskRunner(this, 1), 500);
        }
    }
}
