package app.epg;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Starts a film chosen in the player's related-content panel (ClickHandler kind 3, code 23), once
 * the click has stopped the current item and written the film's extras into the intent: the player
 * loads it from those extras, from position 0. Nothing starts on a finishing player.
 */
public final class PlaybackRunnable implements Runnable {
    public final VideoPlayerActivity activity;
    public final FilmEntity film;
    public final int kind;

    public PlaybackRunnable(VideoPlayerActivity activity, FilmEntity film, int kind) {
        this.activity = activity;
        this.film = film;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) return;
        activity.loadFilm(film.streamId);
    }
}
