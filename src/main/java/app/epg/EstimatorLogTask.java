/*
 * Runnable that forwards a frame rate measured by a FrameRateEstimator to the TV player activity,
 * tagged with the source name "Estimator".
 */
package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class EstimatorLogTask implements Runnable {
    public final FrameRateEstimator owner;
    public final float level;
    public final int mode;

    public EstimatorLogTask(FrameRateEstimator p, float v, int mode) {
        this.mode = mode;
        this.owner = p;
        this.level = v;
    }

    @Override
    public final void run() {
        float f = this.level;
        FrameRateEstimator p = this.owner;

        // Both mode branches run the same steps, so mode does not change the outcome.
        switch (this.mode) {

            case 0: {
                TvPlayerHolder c1 = p.callback;
                // getClass() here only makes a null callback fail at once with a
                // NullPointerException.
                c1.getClass();
                int k = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                VideoPlayerActivity_TV a = c1.activity;
                // Written as !(f <= 0), so zero and negative rates are dropped while a NaN level
                // still passes.
                if (!(f <= 0)) {
                    a.onFramerateDetected("Estimator", f);
                }
                return;
            }
            default: {
                TvPlayerHolder c = p.callback;
                c.getClass();
                int k = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                VideoPlayerActivity_TV a = c.activity;
                if (!(f <= 0)) {
                    a.onFramerateDetected("Estimator", f);
                }
                return;
            }
        }
    }
}
