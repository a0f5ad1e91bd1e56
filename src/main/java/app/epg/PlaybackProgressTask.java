/*
 * Runnable with two jobs, selected by the constructor used. Mode 0 sends a local broadcast
 * carrying an episode's progress, duration and watched flag. Mode 1 resets the activity's playback
 * handled flags and starts playback of the given id. When resume is requested with a positive
 * position, it posts a follow-up task after 500 ms, then binds the film details.
 */
package app.epg;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlaybackProgressTask implements Runnable {
    public final int mode; // 0 - progress broadcast, otherwise playback start
    public final VideoPlayerActivity activity;
    public final String episodeId;
    public final long progressMs, durationMs;
    public final boolean completed;

    public PlaybackProgressTask(VideoPlayerActivity activity, String episodeId, long progressMs, long durationMs, boolean completed) {
        this.mode = 0;
        this.activity = activity;
        this.episodeId = episodeId;
        this.progressMs = progressMs;
        this.durationMs = durationMs;
        this.completed = completed;
    }
    /**
     * Reuses the shared fields: completed holds the resume-requested flag and progressMs holds the
     * resume position.
     */
    public PlaybackProgressTask(VideoPlayerActivity activity, boolean state, long resumePositionMs, String episodeId, long durationMs) {
        this.mode = 1;
        this.activity = activity;
        this.completed = state;
        this.progressMs = resumePositionMs;
        this.episodeId = episodeId;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        final boolean state = this.completed;
        final String episodeId = this.episodeId;
        switch(mode) {
            case 0: { // progress broadcast
                String[] act = VideoPlayerActivity.FORCED_KEYWORDS;
                VideoPlayerActivity activity = this.activity;
                activity.getClass();

                Intent seekIntent;
                // Receivers must register for this exact action and read the extras by these exact
                // keys.
                seekIntent = new Intent("episode_progress_updated");
                seekIntent.putExtra("episodeId", episodeId);
                seekIntent.putExtra("progress", this.progressMs);
                seekIntent.putExtra("duration", this.durationMs);
                seekIntent.putExtra("isWatched", state);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(seekIntent);
                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Broadcast envoyé pour EpID: " + episodeId);
                break;
            }
            default: { // playback start, with optional resume
                String[] func = VideoPlayerActivity.FORCED_KEYWORDS;
                VideoPlayerActivity activity = this.activity;
                // These flags are reset before startPlayback so that player events for the new
                // item are handled again.
                activity.startHandled = false;
                activity.resumeHandled = false;
                activity.tracksHandled = false;
                activity.errorHandled = false;
                activity.endHandled = false;

                // Resume needs both the flag and a position above zero; a position of 0 plays from
                // the start.
                if (state && this.progressMs > 0) {
                    activity.startPlayback(episodeId);
                    // The 500 ms delay runs the follow-up task after startPlayback has been
                    // called.
                    activity.handler.postDelayed(new androidx.media3.exoplayer.source.preload.SessionTaskRunnable(4, this.progressMs, this.durationMs, activity), 500L);
                } else {
                    Log.d("VideoPlayerActivity", "Démarrage de la lecture du film depuis le début (ou pas de reprise demandée via Intent)");
                    activity.startPlayback(episodeId);
                }

                // Runs in both branches, after playback has started.
                activity.bindFilmDetails();
                break;
            }
        }
    }
}
