/*
 * Keeps Media3's default load error handling but asks for at least five retries for every
 * loadable, whatever argument is passed.
 */
package app.epg;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

public final class CustomLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {
    @Override
    public final int getMinimumLoadableRetryCount(int loadErrorCount) {
        return 5;
    }
}
