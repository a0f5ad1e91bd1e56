/*
 * Media3 analytics listener that writes the name of each newly initialized audio decoder to the
 * debug log under the tag VideoPlayerAudio.
 */
package app.epg;

import android.util.Log;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * AudioDecoderLogger - Logs audio decoder initialization for debugging
 */
public final class AudioDecoderLogger implements AnalyticsListener {
    @Override
    public void onAudioDecoderInitialized(
            EventTime eventTime,
            String decoderName,
            long initializedTimestampMs,
            long initializationDurationMs) {
        Log.d("VideoPlayerAudio", "Audio decoder initialized: " + decoderName);
    }
}
