package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Starts the episode chosen in the player's related-content panel (ClickHandler kind 3, code 1),
 * once the click has stopped the current item and written the episode's extras into the intent:
 * the player loads the episode from those extras. Nothing starts on a finishing player.
 */
public final class PlayerRunnable implements Runnable {
    public final VideoPlayerActivity activity;
    public final int kind;

    public PlayerRunnable(VideoPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) return;
        activity.loadEpisodeFromIntent();
    }
}
