/*
 * Extends Media3's DefaultRenderersFactory so that the audio renderers use a given
 * DefaultAudioSink and, when enabled, an extra FFmpeg audio renderer. Audio renderers are built by
 * the superclass with the chosen sink. The FFmpeg renderer, sharing that sink, is then appended
 * after them.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import java.util.ArrayList;

public final class FfmpegRenderersFactory extends DefaultRenderersFactory {
    public final DefaultAudioSink audioSink;
    public final boolean ffmpegEnabled;

    public FfmpegRenderersFactory(
            final Context context,
            final DefaultAudioSink audioSink,
            final boolean ffmpegEnabled) {
        super(context);
        this.audioSink = audioSink;
        this.ffmpegEnabled = ffmpegEnabled;
    }

    @Override
    public final void buildAudioRenderers(
            Context context,
            int extensionRendererMode,
            MediaCodecSelector mediaCodecSelector,
            boolean enableDecoderFallback,
            AudioSink audioSink,
            Handler eventHandler,
            AudioRendererEventListener eventListener,
            ArrayList<Renderer> out) {
        // S'assurer que l'AudioSink personnalisé est utilisé si disponible
        AudioSink sinkToUse = (this.audioSink != null) ? this.audioSink : audioSink;
        
        super.buildAudioRenderers(
                context,
                extensionRendererMode,
                mediaCodecSelector,
                enableDecoderFallback,
                sinkToUse,
                eventHandler,
                eventListener,
                out);
        // Appended after the renderers added by super, so it sits later in the renderer list. When
        // disabled, only a warning is logged and no renderer is added.
        if (ffmpegEnabled) {
            out.add(new FfmpegAudioRenderer(eventHandler, eventListener, sinkToUse));
        } else {
            Log.w("VideoPlayerActivity_TV", "FFmpeg library unavailable; MPEG audio will rely on platform decoders only.");
        }
    }
}
