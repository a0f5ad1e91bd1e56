/*
 * Media3 load-error policy that keeps the default retry rules but shortens the wait between
 * retries and, for media data, allows more of them. Streams whose container format cannot be
 * recognized are not retried.
 */
package app.epg;

import android.util.Log;

import androidx.media3.exoplayer.source.UnrecognizedInputFormatException;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public final class LoadRetryPolicy extends DefaultLoadErrorHandlingPolicy {
    @Override // androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy, androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
    public final long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        if (loadErrorInfo.exception instanceof UnrecognizedInputFormatException) {
            Log.w("VideoPlayerActivity_TV", "Format non reconnu, flux non supporté");
            // C.TIME_UNSET: the load is not retried
            return -9223372036854775807L;
        }
        // Caps the default back-off at one second. For example, a base delay of 3000 ms for the
        // fourth error becomes 1000 ms. A negative no-retry result from the base class is already
        // below the cap, so it passes through unchanged.
        return Math.min(1000L, super.getRetryDelayMsFor(loadErrorInfo));
    }

    @Override // androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy, androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
    public final int getMinimumLoadableRetryCount(int dataType) {
        // Data type 1 is media data
        return dataType == 1 ? 5 : super.getMinimumLoadableRetryCount(dataType);
    }
}
