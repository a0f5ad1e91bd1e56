/*
 * Builds the player's audio renderers through DefaultRenderersFactory, trying up to four
 * AudioSinks in turn until one build completes without throwing. The first comes from
 * VideoPlayerActivity.createAudioSink; if creating or using it throws, passthroughActive is
 * cleared, a SwitchRunnable is sent to the UI thread, and the sink passed in by the player is
 * tried. Next comes a DefaultAudioSink built here, and last the passed-in sink again with the
 * default codec selector. Each failure is logged, and a failure of the last attempt is only
 * logged, so no exception leaves this method.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

/**
 * RenderersFactory personnalisé qui construit les renderers audio avec l'AudioSink
 * de l'activité, puis se replie sur d'autres AudioSink en cas d'échec.
 */
public final class TvAudioRenderersFactory extends DefaultRenderersFactory {

    public final VideoPlayerActivity activity;

    /**
     * The first argument supplies the sink and the audio state; the second only goes to the base
     * factory as its context.
     */
    public TvAudioRenderersFactory(VideoPlayerActivity activity, VideoPlayerActivity context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void buildAudioRenderers(Context context,
                                       int extensionRendererMode,
                                       MediaCodecSelector mediaCodecSelector,
                                       boolean enableDecoderFallback,
                                       AudioSink audioSinkArg,
                                       Handler eventHandler,
                                       AudioRendererEventListener eventListener,
                                       ArrayList<Renderer> out) {
        // On essaie d'abord l'AudioSink de l'activité plutôt que celui fourni
        VideoPlayerActivity playerActivity = this.activity;
        
        Log.d("VideoPlayerActivity", "AudioRenderer: tentative de configuration personnalisée");
        
        try {
            // An exception from creating the sink or from the build below leads into the same
            // fallback chain.
            AudioSink audioSink = VideoPlayerActivity.createAudioSink(playerActivity);
            
            // Every attempt here passes false for decoder fallback, whatever value the caller
            // gave.
            super.buildAudioRenderers(context,
                    extensionRendererMode,
                    mediaCodecSelector,
                    false,
                    audioSink,
                    eventHandler,
                    eventListener,
                    out);
            
            Log.d("VideoPlayerActivity", "AudioRenderer: configuration personnalisée appliquée (passthrough=" 
                    + playerActivity.passthroughActive + ")");
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "AudioRenderer: échec configuration personnalisée", e);
            // Le passthrough est désactivé
            playerActivity.passthroughActive = false;
            playerActivity.runOnUiThread(new SwitchRunnable(this, 13));
            
            try {
                // Fallback sur l'audioSink fourni si notre configuration échoue
                super.buildAudioRenderers(context,
                        extensionRendererMode,
                        mediaCodecSelector,
                        false,
                        audioSinkArg,
                        eventHandler,
                        eventListener,
                        out);
                Log.d("VideoPlayerActivity", "AudioRenderer: fallback sur l'audioSink fourni");
            } catch (Exception e2) {
                Log.e("VideoPlayerActivity", "AudioRenderer: audioSink fourni indisponible", e2);
                // Fallback sur un DefaultAudioSink construit localement
                try {
                    // Float output and AudioTrack playback params stay off; the capabilities and
                    // the single audio processor are copied in only when the activity has them,
                    // otherwise the builder's defaults apply.
                    DefaultAudioSink.Builder fallbackBuilder = new DefaultAudioSink.Builder()
                            .setEnableFloatOutput(false)
                            .setEnableAudioTrackPlaybackParams(false);
                    if (playerActivity.audioCapabilities != null) {
                        fallbackBuilder.setAudioCapabilities(playerActivity.audioCapabilities);
                    }
                    if (playerActivity.audioProcessor != null) {
                        fallbackBuilder.setAudioProcessors(new AudioProcessor[] { playerActivity.audioProcessor });
                    }
                    AudioSink fallbackSink = fallbackBuilder.build();
                    
                    // From this attempt on, MediaCodecSelector.DEFAULT replaces the selector
                    // passed in.
                    super.buildAudioRenderers(context,
                            extensionRendererMode,
                            MediaCodecSelector.DEFAULT,
                            false,
                            fallbackSink,
                            eventHandler,
                            eventListener,
                            out);
                    Log.d("VideoPlayerActivity", "AudioRenderer: fallback personnalisé appliqué");
                } catch (Exception e3) {
                    Log.e("VideoPlayerActivity", "AudioRenderer: échec critique lors du fallback", e3);
                    // Dernier recours : utiliser l'audioSink fourni sans modification
                    try {
                        // The passed-in sink is tried again, now with the default codec selector
                        // instead of the caller's.
                        super.buildAudioRenderers(context,
                                extensionRendererMode,
                                MediaCodecSelector.DEFAULT,
                                false,
                                audioSinkArg,
                                eventHandler,
                                eventListener,
                                out);
                    } catch (Exception e4) {
                        // Only logged, so no exception escapes to the player's builder.
                        Log.e("VideoPlayerActivity", "AudioRenderer: impossible d'initialiser l'audio", e4);
                    }
                }
            }
        }
    }
}
