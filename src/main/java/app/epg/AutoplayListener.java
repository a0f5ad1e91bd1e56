/*
 * Watches the activity's player and, when a series episode reaches its end, either schedules the
 * move to the next episode or takes only the path the logs call marking it watched. It reads and
 * writes fields of the VideoPlayerActivity it holds: player, handler, executor, autoplayRunnable
 * and the autoplay flags. It expects handler and executor to be set before any state change
 * arrives. Each state change is logged with the position as a percentage, but only the ended state
 * acts. The ended state and a player error both remove any pending autoplayRunnable from the
 * handler.
 */
package app.epg;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import app.util.PrefsProvider;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class AutoplayListener implements Player.Listener {
    public final VideoPlayerActivity activity;

    public AutoplayListener(VideoPlayerActivity videoPlayerActivity) {
        this.activity = videoPlayerActivity;
    }

    @Override // androidx.media3.common.Player.Listener
    public void onIsPlayingChanged(boolean z) {
        Log.d("VideoPlayerActivity", "AutoplayListener - isPlaying chang\u00e9: " + z);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackStateChanged(int i) {
        String str;
        // Maps the Media3 player states 1 to 4 to names for the log; any other value is logged as
        // UNKNOWN with its number.
        if (i == 1) {
            str = "IDLE";
        } else if (i == 2) {
            str = "BUFFERING";
        } else if (i == 3) {
            str = "READY";
        } else if (i != 4) {
            str = "UNKNOWN(" + i + ")";
        } else {
            str = "ENDED";
        }
        Log.d("VideoPlayerActivity", "AutoplayListener - \u00c9tat de lecture chang\u00e9: " + i + " (" + str + ")");
        if (this.activity.player != null) {
            long currentPosition = this.activity.player.getCurrentPosition();
            long duration = this.activity.player.getDuration();
            // The percentage is computed only for a positive duration, since an unknown duration
            // is not positive; 30000 of 60000 ms logs 50.0%.
            Log.d("VideoPlayerActivity", "AutoplayListener - Position/Dur\u00e9e: " + currentPosition + "/" + duration + " (" + (duration > 0 ? String.format("%.1f%%", Float.valueOf((float) currentPosition / duration * 100.0f)) : "N/A") + ")");
        }
        if (i == 4) {
            Log.d("VideoPlayerActivity", "*** AUTOPLAY: ExoPlayer STATE_ENDED d\u00e9tect\u00e9 - Fin de l'\u00e9pisode atteinte (100%) ***");
            // Removes the periodic end check from the handler so it stops running once the end has
            // been reached.
            if (this.activity.autoplayRunnable != null) {
                this.activity.handler.removeCallbacks(this.activity.autoplayRunnable);
                Log.d("VideoPlayerActivity", "AUTOPLAY: endOfEpisodeChecker arr\u00eat\u00e9 car STATE_ENDED d\u00e9tect\u00e9");
            }
            // Non-series content stops here; nothing is marked or advanced.
            if (!this.activity.isSeries) {
                Log.d("VideoPlayerActivity", "AUTOPLAY: Ignor\u00e9 - pas du contenu s\u00e9rie");
                return;
            }
            // Set on every series end, whichever branch follows.
            this.activity.autoplayFallbackTriggered = true;
            // Autoplay counts as on when the preference has never been written.
            boolean z = PrefsProvider.getInstance(this.activity).prefs.getBoolean("autoplay_enabled", true);
            Log.d("VideoPlayerActivity", "AUTOPLAY: \u00e9tat=" + (z ? "ACTIV\u00c9" : "D\u00c9SACTIV\u00c9"));
            boolean zHasNextEpisode2 = this.activity.hasNextEpisode2();
            Log.d("VideoPlayerActivity", "AUTOPLAY: \u00e9pisode suivant disponible=" + zHasNextEpisode2);
            // If either condition is missing, EpisodeEndRunnable variant 1 runs on the executor,
            // the path the log describes as marking the episode watched.
            if (!z || !zHasNextEpisode2) {
                Log.d("VideoPlayerActivity", "AUTOPLAY: D\u00e9sactiv\u00e9 ou pas d'\u00e9pisode suivant - Marquage comme vu uniquement");
                this.activity.executor.execute(new EpisodeEndRunnable(this, 1));
            } else {
                Log.d("VideoPlayerActivity", "*** AUTOPLAY: D\u00e9clenchement du passage \u00e0 l'\u00e9pisode suivant \u00e0 la fin (100%) ***");
                // Clears the progress flag and start time before the delayed variant 0 runnable is
                // posted.
                this.activity.autoplayInProgress = false;
                this.activity.autoplayStartTime = 0L;
                // Variant 0 runs on the handler after a 500 ms delay rather than inside this
                // callback.
                this.activity.handler.postDelayed(new EpisodeEndRunnable(this, 0), 500L);
            }
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayerError(PlaybackException playbackException) {
        Log.e("VideoPlayerActivity", "AutoplayListener - Erreur player: " + playbackException.getMessage());
        // Only the periodic end check is cancelled; beyond logging, nothing else is done with the
        // error.
        if (this.activity.autoplayRunnable != null) {
            this.activity.handler.removeCallbacks(this.activity.autoplayRunnable);
        }
    }
}
