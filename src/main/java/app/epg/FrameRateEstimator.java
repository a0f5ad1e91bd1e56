/*
 * Estimates the frame rate of the playing video from ExoPlayer's per-frame metadata callback. The
 * declared format rate is applied when it differs from the current value, and a rolling average of
 * presentation-time gaps gives a second estimate. Both are snapped to a standard rate and filtered
 * by isPlausibleFps. Accepted values update currentFps and lastFpsUpdate and post an
 * EstimatorLogTask on the main-looper handler, tagged 0 for declared and 1 for measured. reset()
 * clears the window and the rate.
 */
package app.epg;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayDeque;

public final class FrameRateEstimator implements VideoFrameMetadataListener {

    /**
     * Recent gaps between presentation timestamps, in microseconds, oldest first, capped at 120
     * entries.
     */
    public final ArrayDeque<Long> frameTimes = new ArrayDeque<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long lastFrameTime = C.TIME_UNSET;
    public float currentFps = 0f;
    public long lastFpsUpdate = 0L;
    public ExoPlayer player;
    public final TvPlayerHolder callback;


    public FrameRateEstimator(TvPlayerHolder callback) {
        this.callback = callback;
    }

    public static boolean isPlausibleFps(float fps) {
        // Accepts finite values from 15 to 120 fps inclusive, so 12.5 is rejected and 120 is kept.
        return fps >= 15f && fps <= 120f && !Float.isNaN(fps) && !Float.isInfinite(fps);
    }

    public final void updateFps(float fps) {
        float snapped = VideoPlayerActivity_TV.snapToStandardFrameRate(fps);
        if (isPlausibleFps(snapped)) {
            currentFps = snapped;
            lastFpsUpdate = SystemClock.elapsedRealtime();
            if (callback != null) handler.post(new EstimatorLogTask(this,snapped, 0));
        }
    }

    public final void reset() {
        frameTimes.clear();
        lastFrameTime = C.TIME_UNSET;
        lastFpsUpdate = 0L;
        currentFps = 0f;
    }

    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs,
                                              Format format, MediaFormat mediaFormat) {

        // 1) Utilise le FPS déclaré, si dispo.
        if (format != null && format.frameRate != Format.NO_VALUE && format.frameRate > 0f) {
            // A declared rate within 0.05 of the current value is skipped, so the same rate is not
            // posted again on every frame.
            if (Math.abs(format.frameRate - currentFps) > 0.05f) {
                updateFps(format.frameRate);
            }
        }

        // 2) Estimation via PTS
        if (presentationTimeUs <= 0) {
            // A non-positive timestamp is stored without measuring, so the next positive frame
            // measures its gap from it.
            lastFrameTime = presentationTimeUs;
            return;
        }

        if (lastFrameTime != C.TIME_UNSET) {
            long diff = presentationTimeUs - lastFrameTime;

            // Only gaps strictly between 0 and one second are averaged; larger forward jumps are
            // dropped, and the window is kept.
            if (diff > 0 && diff < 1_000_000) { // ignorer les mégas-lags
                frameTimes.addLast(diff);
                if (frameTimes.size() > 120) frameTimes.removeFirst(); // ~2s @60fps

                if (frameTimes.size() >= 24) {
                    long sum = 0;
                    for (long v : frameTimes) sum += v;
                    float avg = (float) sum / frameTimes.size(); // us
                    if (avg > 0f) {
                        // An average gap of 40000 us gives 1000000 / 40000 = 25 fps before
                        // snapping.
                        float est = VideoPlayerActivity_TV.snapToStandardFrameRate(1_000_000f / avg);
                        if (isPlausibleFps(est)) {
                            long now = SystemClock.elapsedRealtime();
                            boolean recent = (now - lastFpsUpdate) < 1500; // ms
                            boolean close = Math.abs(est - currentFps) < 0.25f;

                            // The estimate replaces currentFps unless the last update is under
                            // 1500 ms old and within 0.25 fps.
                            if (!recent || !close) { // évite les flip-flop
                                currentFps = est;
                                lastFpsUpdate = now;
                                if (callback != null) handler.post(new EstimatorLogTask(this,est, 1));
                            }
                        }
                    }
                }
            } else if (diff <= 0) {
                // Saut vers l'arrière/stream reset → repartir proprement
                frameTimes.clear();
            }
        }
        lastFrameTime = presentationTimeUs;
    }
}
