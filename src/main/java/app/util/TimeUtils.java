package app.util;

import android.content.Context;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Time zone of the TV player's programme list, as the java.time zone its dates use.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /** The EPG time zone chosen in the settings (IptvUtils.resolveZone), as a java.time zone. */
    public static java.time.ZoneId getZone(Context context) {
        VideoPlayerActivity_TV activity = context instanceof VideoPlayerActivity_TV ? (VideoPlayerActivity_TV) context : null;
        return java.time.ZoneId.of(IptvUtils.resolveZone(activity).getId());
    }
}
