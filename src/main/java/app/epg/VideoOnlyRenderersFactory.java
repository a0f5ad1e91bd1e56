/*
 * Media3 renderers factory that inherits DefaultRenderersFactory but overrides the audio hook to
 * only log a warning, so a player built from it gets the default non-audio renderers and no audio
 * renderer.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

public final class VideoOnlyRenderersFactory extends DefaultRenderersFactory
{
    public VideoOnlyRenderersFactory(VideoPlayerActivity videoPlayerActivity)
    {
        // The activity serves as the Context for the default factory.
        super(videoPlayerActivity);
    }

    // No audio renderers are added: playback is forced to video only
    @Override
    public final void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler handler, AudioRendererEventListener audioRendererEventListener, ArrayList arrayList)
    {
        // The renderer list and audioSink are left untouched, so the audio tracks of a stream go
        // unrendered.
        Log.w("VideoPlayerActivity", "AudioRenderer: Mode vidéo seulement forcé (fallback)");
    }
}
