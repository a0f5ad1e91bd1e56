// Stand-in for media3-transformer's ExperimentalFrameExtractor (not served): it takes no format, so
// every frame request fails and no frame is decoded.
package androidx.media3.transformer;

import android.graphics.Bitmap;

import androidx.media3.common.Effect;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

@UnstableApi
public final class ExperimentalFrameExtractor {

    /** A decoded frame; none is ever made. */
    public static final class Frame {
        public final long presentationTimeMs;
        public final Bitmap bitmap;

        private Frame(long presentationTimeMs, Bitmap bitmap) {
            this.presentationTimeMs = presentationTimeMs;
            this.bitmap = bitmap;
        }
    }

    private MediaItem mediaItem;

    public void setMediaItem(MediaItem mediaItem, List<Effect> effects) {
        this.mediaItem = mediaItem;
    }

    public ListenableFuture<Frame> getFrame(long positionMs) {
        return Futures.immediateFailedFuture(new IllegalStateException(
                mediaItem == null ? "No media item set" : "No decoder for the media item's video format"));
    }

    public void release() {
        mediaItem = null;
    }
}
