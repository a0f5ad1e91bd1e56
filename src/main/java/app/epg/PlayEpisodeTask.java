/*
 * Carries out an episode change for VideoPlayerActivity, chosen by kind. Kind 0 switches to the
 * given episode and, if that throws, clears the autoplay state and shows an error; any other kind
 * announces the episode in a short toast and returns focus to the player view.
 */
package app.epg;

import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayEpisodeTask implements Runnable
{
    public final int kind;
    public final VideoPlayerActivity activity;
    public final EpisodeEntity episode;

    public PlayEpisodeTask(VideoPlayerActivity activity, EpisodeEntity episode, int kind)
    {
        this.kind = kind;
        this.activity = activity;
        this.episode = episode;
    }

    @Override
    public final void run()
    {
        EpisodeEntity episode = this.episode;
        VideoPlayerActivity activity = this.activity;
        switch (kind) {
            case 0:
            {
                String[] constants = VideoPlayerActivity.FORCED_KEYWORDS;
                activity.getClass();
                try {
                    activity.switchEpisode(episode);
                } catch (Exception e) {
                    // Clearing both fields keeps the failed attempt from leaving the player marked
                    // as autoplaying with a start time set.
                    activity.autoplayInProgress = false;
                    activity.autoplayStartTime = 0L;
                    androidx.recyclerview.widget.j.s(activity, R.string.toast_erreur_lors_du_chargement_de_l_épisode_suivant, activity, 0);
                }
                return;
            }
            default:
            {
                String[] constants = VideoPlayerActivity.FORCED_KEYWORDS;
                activity.getClass();
                // The message is filled with the episode's seasonNumber; duration 0 is
                // Toast.LENGTH_SHORT.
                Toast.makeText(activity, activity.getString(R.string.playing_episode, Integer.valueOf(episode.seasonNumber)), 0).show();
                activity.playerView.requestFocus();
                return;
            }
        }
    }
}
