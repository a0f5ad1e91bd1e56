/*
 * Receives Media3 analytics callbacks and writes their values into the shared PlaybackDiagnostics
 * object. Scalar fields simply hold the latest value reported, while underruns and dropped frames
 * are running totals kept in atomic counters, so concurrent increments are not lost. Callbacks not
 * overridden here keep the interface's empty default behaviour.
 */
package app.playback;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * An {@link AnalyticsListener} that copies format, decoder, session, bandwidth,
 * underrun and dropped-frame info into {@link PlaybackDiagnostics}.
 */
public final class PlaybackMetricsListener implements AnalyticsListener {
    public final PlaybackDiagnostics diagnostics;

    public PlaybackMetricsListener(PlaybackDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    @Override
    public void onAudioDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName,
                                           long initializedTimestampMs, long initializationDurationMs) {
        diagnostics.audioDecoderName = decoderName;
        // Only the duration is kept and the initialization timestamp is ignored; a later decoder
        // initialization overwrites both values.
        diagnostics.audioInitTimeMs = initializationDurationMs;
    }

    @Override
    public void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        diagnostics.audioFormat = format;
    }

    @Override
    public void onAudioSessionIdChanged(AnalyticsListener.EventTime eventTime, int sessionId) {
        // Replaced on each change, so only the current session id is kept.
        diagnostics.audioSessionId = sessionId;
    }

    @Override
    public void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Each underrun adds one regardless of its buffer size, so this counts events, not time
        // spent starved.
        diagnostics.audioUnderruns.incrementAndGet();
    }

    @Override
    public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // Media3 reports this estimate in bits per second; each callback replaces the previous
        // value.
        diagnostics.bandwidthEstimate = bitrateEstimate;
    }

    @Override
    public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
        // Zero or negative counts are skipped; positive ones accumulate, e.g. reports of 3 and
        // then 2 give a total of 5.
        if (droppedFrames > 0) {
            diagnostics.droppedFrames.addAndGet(droppedFrames);
        }
    }

    @Override
    public void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName,
                                           long initializedTimestampMs, long initializationDurationMs) {
        diagnostics.videoDecoderName = decoderName;
        diagnostics.videoInitTimeMs = initializationDurationMs;
    }

    @Override
    public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        // Only the latest format is kept; each change replaces the earlier one.
        diagnostics.videoFormat = format;
    }
}
