/*
 * Static logging helpers for automatic frame-rate switching, writing French messages under the
 * VideoPlayerActivity_TV tag at warning level for errors and warnings and at info level for a rate
 * change.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class FramerateLogger {
    public final VideoPlayerActivity_TV activity;

    public FramerateLogger(VideoPlayerActivity_TV videoPlayerActivity_TV) {
        this.activity = videoPlayerActivity_TV;
    }

    public static void logError(String str) {
        Log.w("VideoPlayerActivity_TV", "Erreur auto-framerate: " + str);
    }

    /**
     * Both rates print with two decimals in the default locale, e.g. 23.976 and 50 give "23.98 ->
     * 50.00 fps"; the decimal separator follows that locale.
     */
    public static void logFramerateChange(float f, float f2) {
        Log.i("VideoPlayerActivity_TV", String.format("Auto-framerate changé: %.2f -> %.2f fps", Float.valueOf(f), Float.valueOf(f2)));
    }

    public static void logWarning(String str) {
        Log.w("VideoPlayerActivity_TV", "Avertissement auto-framerate: ".concat(str));
    }
}
