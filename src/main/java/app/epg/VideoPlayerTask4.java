/*
 * Runnable that performs one player action for the VideoPlayerActivity of a PlayerEventListener3,
 * chosen by mode. Mode 0 shows an error toast and closes the activity, mode 1 makes sure an audio
 * track is selected, and any other mode restarts playback from the start when a player exists but
 * is not playing.
 */
package app.epg;

import android.widget.Toast;

import androidx.media3.common.Player;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoPlayerTask4 implements Runnable {
    public final int mode;
    public final PlayerEventListener3 owner;

    public VideoPlayerTask4(PlayerEventListener3 playerEventListener3, int i) {
        this.mode = i;
        this.owner = playerEventListener3;
    }

    @Override
    public final void run() {
        VideoPlayerActivity videoPlayerActivity;
        switch (mode) {
            case 0:
                videoPlayerActivity = this.owner.activity;
                // Duration 0 is Toast.LENGTH_SHORT; finish() is called right after the toast is
                // queued.
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_erreur_lors_de_la_1), 0).show();
                videoPlayerActivity.finish();
                return;
            case 1:
                VideoPlayerActivity.ensureAudioTrackSelected(this.owner.activity);
                return;
            default:
                videoPlayerActivity = this.owner.activity;
                Player player = videoPlayerActivity.player;
                // A playing player is left alone, and a null player skips the restart altogether.
                if (player == null || !player.isPlaying()) {
                    Player player2 = videoPlayerActivity.player;
                    if (player2 != null) {
                        try {
                            // Seeking to 0 before play restarts from the beginning; if either call
                            // throws, the exception is caught and j.s is called with the activity
                            // and a restart error string resource, so the error does not leave the
                            // runnable.
                            player2.seekTo(0L);
                            videoPlayerActivity.player.play();
                        } catch (Exception e) {
                            androidx.recyclerview.widget.j.s(videoPlayerActivity, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redémarrer_la, videoPlayerActivity, 1);
                        }
                    }
                }
                return;
        }
    }
}
