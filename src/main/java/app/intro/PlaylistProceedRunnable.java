/*
 * Moves the playlist flow straight on to navigation without a dialog. It passes the profile flags,
 * the playlist and the playlist's ID to the activity's delayed navigation. It matches mode 1 of
 * the dismiss-and-proceed runnable, without the dismissal.
 */
package app.intro;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Gestion directe (sans rename)
 */
public final class PlaylistProceedRunnable implements Runnable {
    public final AppIntroActivity activity;
    public final boolean isNewProfile;
    public final boolean isAdditional;
    public final PlaylistEntity playlist;
    public final boolean showSummary;

    public PlaylistProceedRunnable(AppIntroActivity activity, boolean isNewProfile, boolean isAdditional, PlaylistEntity playlist, boolean showSummary) {
        this.activity = activity;
        this.isNewProfile = isNewProfile;
        this.isAdditional = isAdditional;
        this.playlist = playlist;
        this.showSummary = showSummary;
    }

    @Override
    public final void run() {
        int i = AppIntroActivity.defaultFlag;
        AppIntroActivity activity = this.activity;
        PlaylistEntity playlistEntity = this.playlist;
        // The playlist must not be null, since its ID is read before navigating.
        long id = playlistEntity.getPlaylistId();
        boolean isAdditional = this.isAdditional;
        boolean showSummary = this.showSummary;
        activity.navigateWithDelay(this.isNewProfile, isAdditional, playlistEntity, id, showSummary);
    }
}
