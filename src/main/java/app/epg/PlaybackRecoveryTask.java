/*
 * Recovery step run for PlayerEventListener4, where action selects what happens. Action 0 restarts
 * playback from position 0 when a player exists but is not playing. Any other value shows an error
 * toast and finishes the activity.
 */
package app.epg;

import android.widget.Toast;

import androidx.media3.common.Player;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlaybackRecoveryTask implements Runnable {
    public final int action;
    public final PlayerEventListener4 owner;

    public PlaybackRecoveryTask(PlayerEventListener4 owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                VideoPlayerActivity activity = owner.activity;
                Player player = activity.player;
                // A player that is already playing is left untouched, and a null player skips the
                // restart through the inner check.
                if (player == null || !player.isPlaying()) {
                    Player player2 = activity.player;
                    if (player2 != null) {
                        try {
                            player2.seekTo(0L);
                            activity.player.play();
                            break;
                        } catch (Exception e) {
                            androidx.recyclerview.widget.j.s(activity, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redémarrer_la, activity, 1);
                            break;
                        }
                    }
                }
                break;
            default:
                VideoPlayerActivity activity2 = owner.activity;
                // Any action other than 0 is treated as unrecoverable: the short toast is shown
                // and then the activity is closed.
                Toast.makeText(activity2, activity2.getString(R.string.toast_erreur_lors_de_la_1), Toast.LENGTH_SHORT).show();
                activity2.finish();
                break;
        }
    }
}
