/*
 * Listens to the media3 player of a VideoPlayerActivity. When playback becomes ready, it applies
 * stored playback and subtitle preferences for the current film or episode, logs the selected
 * formats and every track, then posts PlayerUpdateRunnable kind 1 after 200 ms. When tracks
 * change, it first checks for an unsupported video format and passes any it finds to the activity,
 * logs every track, then posts kind 0 after 150 ms.
 */
package app.epg;

import android.os.Handler;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.Iterator;

public final class PlayerEventListener2 implements Player.Listener {
    public final VideoPlayerActivity activity;
    public PlayerEventListener2(VideoPlayerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        if(state == Player.STATE_READY) {
            VideoPlayerActivity activity = this.activity;
            final int filmIdValue = activity.filmId;
            String episodeIdForPrefs;

            // The preference key is the film id when it is positive; otherwise it is the current
            // episode id. For example, filmId 0 uses currentEpisodeId, and no preferences are
            // applied when that is null.
            if(filmIdValue > 0) {
                episodeIdForPrefs = String.valueOf(filmIdValue);
            }
            else {
                episodeIdForPrefs = activity.currentEpisodeId;
            }

            if(episodeIdForPrefs != null) {
                activity.applyPlaybackPrefs(episodeIdForPrefs);
                VideoPlayerActivity.applySubtitlePrefs(activity, episodeIdForPrefs);
            }

            // Diagnostic logging is wrapped in try blocks that swallow exceptions, so a failure
            // there does not stop the delayed post below.
            try {
                Format selectedAudioCodec = activity.player.getAudioFormat();
                Format selectedVideoCodec = activity.player.getVideoFormat();

                String audioInfo = "null", videoInfo = "null";

                if(selectedAudioCodec != null) {
                    audioInfo = selectedAudioCodec.sampleMimeType + ", ch=" + selectedAudioCodec.channelCount + ", hz=" + selectedAudioCodec.sampleRate + ", lang=" + selectedAudioCodec.language;
                }

                if(selectedVideoCodec != null) {
                    videoInfo = selectedVideoCodec.sampleMimeType + ", res=" + selectedVideoCodec.width + "x" + selectedVideoCodec.height + ", codecs=" + selectedVideoCodec.codecs;
                }

                Log.d("VideoPlayerActivity", "[DIAG] AudioFormat sel: " + audioInfo);
                Log.d("VideoPlayerActivity", "[DIAG] VideoFormat sel: " + videoInfo);
            } catch (Exception diagEx) {}

            try {
                Tracks currentTracks = activity.player.getCurrentTracks();

                Log.d("VideoPlayerActivity", "[DIAG] ===== PISTES ACTUELLES =====");

                Iterator groups = currentTracks.getGroups().listIterator(0);
                while(groups.hasNext()) {
                    Tracks.Group g = (Tracks.Group) groups.next();
                    String groupLen = "[DIAG] group type=" + g.getType() + ", len=" + g.length;
                    Log.d("VideoPlayerActivity", groupLen);

                    int trackIndex = 0;
                    // Logs, for each track, its index, whether it is selected and supported, its
                    // language, MIME type, channel count, sample rate and label.
                    while(trackIndex < g.length) {
                        Format f = g.getTrackFormat(trackIndex);
                        final Format trackLen = f;

                        boolean isTrackSelected = g.isTrackSelected(trackIndex);
                        boolean isTrackSupported = g.isTrackSupported(trackIndex);
                        String selMimeType = "[DIAG]  - i=" + trackIndex + ", sel=" + isTrackSelected + ", sup=" + isTrackSupported + ", lang=" + trackLen.language + ", mime=" + trackLen.sampleMimeType + ", ch=" + trackLen.channelCount + ", hz=" + trackLen.sampleRate + ", label=" + trackLen.label;
                        Log.d("VideoPlayerActivity",  selMimeType);

                        trackIndex++;
                    }
                }
            } catch (Exception diagTracks) {
            }

            Handler handler = activity.handler;
            handler.postDelayed(new PlayerUpdateRunnable(this, 1), 200L);
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        VideoPlayerActivity activity = this.activity;

        try {
            // If this check or its handling throws, the rest of the try block is skipped,
            // including the dump. The post after the try still runs.
            Format vf = VideoPlayerActivity.findUnsupportedVideoFormat(activity, tracks);
            if(vf != null) {
                VideoPlayerActivity.handleUnsupportedVideoTrack(activity, vf);
            }

            Log.d("VideoPlayerActivity", "[DIAG] onTracksChanged -> dump");

            Iterator groups = tracks.getGroups().listIterator(0);
            while(groups.hasNext()) {
                Tracks.Group g = (Tracks.Group) groups.next();
                String groupLen = "[DIAG] group type=" + g.getType() + ", len=" + g.length;
                Log.d("VideoPlayerActivity", groupLen);

                int trackIndex = 0;
                while(trackIndex < g.length) {
                    Format f = g.getTrackFormat(trackIndex);
                    final Format trackLen = f;
                    boolean isTrackSelected = g.isTrackSelected(trackIndex);
                    boolean isTrackSupported = g.isTrackSupported(trackIndex);
                    String selMimeType = "[DIAG]  - i=" + trackIndex + ", sel=" + isTrackSelected + ", sup=" + isTrackSupported + ", lang=" + trackLen.language + ", mime=" + trackLen.sampleMimeType + ", ch=" + trackLen.channelCount + ", hz=" + trackLen.sampleRate + ", label=" + trackLen.label;
                    Log.d("VideoPlayerActivity", selMimeType);
                    trackIndex++;
                }
            }
        } catch (Exception d) {
        }

        Handler handler = activity.handler;
        // Posted after the try block, so it runs on every tracks change.
        handler.postDelayed(new PlayerUpdateRunnable(this, 0), 150L);
    }
}
