/*
 * Runnable posted by VideoPlayerActivity_TV to act on a frame rate. Kind 0 reports a rate found by
 * MediaExtractor to the activity. Kind 1 compares the display's current refresh rate with the
 * expected one and only logs the result. Any other kind applies the rate to the video surface
 * through the activity's AutoFramerateManager.
 */
package app.epg;

import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class DisplayModeRunner implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final int kind;
    public final float fps;

    public DisplayModeRunner(VideoPlayerActivity_TV videoPlayerActivity_TV, float f, int i) {
        this.kind = i;
        this.activity = videoPlayerActivity_TV;
        this.fps = f;
    }

    /**
     * This overload ignores its int argument and always builds the display check, kind 1.
     */
    public DisplayModeRunner(VideoPlayerActivity_TV videoPlayerActivity_TV, int i, float f) {
        this.kind = 1;
        this.activity = videoPlayerActivity_TV;
        this.fps = f;
    }

    @Override
    public final void run() {
        float fps = this.fps;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (this.kind) {
            case 0:
                int i = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.onFramerateDetected("MediaExtractor", fps);
                return;
            case 1:
                int i2 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                // Checks whether the display refresh rate now matches the expected frame rate.
                try {
                    DisplayManager displayManager = (DisplayManager) videoPlayerActivity_TV.getSystemService("display");
                    if (displayManager != null) {
                        // Display id 0 is Display.DEFAULT_DISPLAY.
                        Display display = displayManager.getDisplay(0);
                        if (display != null) {
                            float refreshRate = display.getMode().getRefreshRate();
                            // Rates within 1 Hz count as a match. For example, 50.0 Hz against 50
                            // fps and 59.94 Hz against 60 fps log success, while 60 Hz against 25
                            // fps logs a partial change.
                            if (Math.abs(refreshRate - fps) < 1.0f) {
                                Log.i("VideoPlayerActivity_TV", String.format("✅ DisplayMode changé avec succès: %.2f Hz (attendu: %.2f fps)", Float.valueOf(refreshRate), Float.valueOf(fps)));
                            } else {
                                Log.w("VideoPlayerActivity_TV", String.format("⚠\uFE0F DisplayMode partiellement appliqué: %.2f Hz (attendu: %.2f fps)", Float.valueOf(refreshRate), Float.valueOf(fps)));
                            }
                        } else {
                            Log.w("VideoPlayerActivity_TV", "Impossible de vérifier le DisplayMode (display null)");
                        }
                    }
                    // When the DisplayManager is null, nothing is logged at all.
                    return;
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors de la vérification du DisplayMode", e);
                    return;
                }
            default:
                // Nothing is applied when the manager is absent, when auto frame rate is off, or
                // when no video surface is available.
                AutoFramerateManager autoFramerateManager = videoPlayerActivity_TV.channelDataLoader;
                if (autoFramerateManager != null && autoFramerateManager.autoFramerateEnabled) {
                    Surface videoSurface = videoPlayerActivity_TV.getVideoSurface();
                    if (videoSurface != null) {
                        videoPlayerActivity_TV.channelDataLoader.applyFrameRate(videoSurface, fps, true, false);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
