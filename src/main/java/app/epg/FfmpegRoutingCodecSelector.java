/*
 * MediaCodec selector for the player that returns no platform decoders for MIME types listed in
 * VideoPlayerActivity_TV.MPEG2_VIDEO_MIME_TYPES and passes every other type to
 * MediaCodecSelector.DEFAULT.
 */
package app.epg;

import android.text.TextUtils;
import android.util.Log;

import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.Collections;
import java.util.List;

public final class FfmpegRoutingCodecSelector implements MediaCodecSelector {
    @Override
    public final List getDecoderInfos(String str, boolean z, boolean z2) throws MediaCodecUtil.DecoderQueryException {
        // An empty list makes the player fall back to the FFmpeg decoder for these formats
        if (!TextUtils.isEmpty(str) && VideoPlayerActivity_TV.MPEG2_VIDEO_MIME_TYPES.contains(str)) {
            Log.i("VideoPlayerActivity_TV", "Bypassing MediaCodec for " + str + " to route decoding to FFmpeg.");
            return Collections.emptyList();
        }
        // Null or empty MIME types also reach the default selector, because the set lookup is
        // skipped for them.
        return MediaCodecSelector.DEFAULT.getDecoderInfos(str, z, z2);
    }
}
