/*
 * Renderers factory that builds the audio renderers for a VideoPlayerActivity and picks the
 * AudioSink from the activity's state at build time. It tries up to three sinks in order and stops
 * at the first that works: one running the activity's audio processor, then a default sink without
 * it, then the sink the base class passed in. Each attempt turns off float output and AudioTrack
 * playback params. Each attempt also passes false instead of the incoming decoder-fallback flag.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

public final class AudioRenderersFactory extends DefaultRenderersFactory {
    public final VideoPlayerActivity activity;

    /**
     * The first argument supplies the audio processor and offset state. The second is only handed
     * to the base class as its Context.
     */
    public AudioRenderersFactory(VideoPlayerActivity videoPlayerActivity, VideoPlayerActivity videoPlayerActivity2) {
        super(videoPlayerActivity2);
        this.activity = videoPlayerActivity;
    }

    // Tries the offset-processing sink first, then a standard sink, then the sink passed in.
    @Override
    public final void buildAudioRenderers(Context context, int i, MediaCodecSelector mediaCodecSelector, boolean z, AudioSink audioSink, Handler handler, AudioRendererEventListener audioRendererEventListener, ArrayList arrayList) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        AudioSink builtSink = null;
        // The processor sink is used only when a processor exists and the offset is non-zero. A
        // zero offset goes straight to the standard sink.
        if (videoPlayerActivity.audioProcessor != null && videoPlayerActivity.audioOffsetMs != 0) {
            try {
                builtSink = new DefaultAudioSink.Builder().setAudioProcessors(new AudioProcessor[]{videoPlayerActivity.audioProcessor}).setEnableFloatOutput(false).setEnableAudioTrackPlaybackParams(false).build();
                super.buildAudioRenderers(context, i, mediaCodecSelector, false, builtSink, handler, audioRendererEventListener, arrayList);
                Log.d("VideoPlayerActivity", "AudioRenderer fallback créé avec AudioOffsetProcessor");
                return;
            } catch (Exception e) {
                Log.w("VideoPlayerActivity", "Échec AudioSink personnalisé (fallback): " + e.getMessage());
            }
        }
        try {
            builtSink = new DefaultAudioSink.Builder().setEnableFloatOutput(false).setEnableAudioTrackPlaybackParams(false).build();
            super.buildAudioRenderers(context, i, mediaCodecSelector, false, builtSink, handler, audioRendererEventListener, arrayList);
            Log.d("VideoPlayerActivity", "AudioRenderer fallback créé avec AudioSink standard");
        } catch (Exception e2) {
            Log.w("VideoPlayerActivity", "Échec AudioSink standard (fallback): " + e2.getMessage());
            // If the standard sink also fails, the sink supplied by the player is used. A failure
            // of that last attempt is logged and the method returns without rethrowing.
            try {
                super.buildAudioRenderers(context, i, mediaCodecSelector, false, audioSink, handler, audioRendererEventListener, arrayList);
                Log.d("VideoPlayerActivity", "AudioRenderer fallback créé avec AudioSink original");
            } catch (Exception e3) {
                Log.e("VideoPlayerActivity", "ERREUR CRITIQUE fallback: Impossible de créer AudioRenderer", e3);
            }
        }
    }
}
