/*
 * Closes a dialog and moves the playlist flow on; it is posted to the UI thread by the background
 * steps that build it. Mode 0 opens the rename dialog for the playlist, and mode 1 navigates on
 * with the playlist and its ID. The mode comes only from which constructor is used, and the two
 * constructors differ just in parameter order.
 */
package app.intro;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Fermeture du dialogue
 */
public final class DismissAndProceedRunnable implements Runnable {
    public final AppIntroActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final PlaylistEntity playlist;
    public final boolean isNewProfile;
    public final boolean isAdditional;
    public final boolean showSummary;

    public final int mode;

    /**
     * The playlist as third argument selects mode 0, the rename step.
     */
    public DismissAndProceedRunnable(AppIntroActivity activity, androidx.appcompat.app.AlertDialog dialog, PlaylistEntity playlist, boolean isNewProfile, boolean isAdditional, boolean showSummary) {
        this.mode = 0;
        this.activity = activity;
        this.dialog = dialog;
        this.playlist = playlist;
        this.isNewProfile = isNewProfile;
        this.isAdditional = isAdditional;
        this.showSummary = showSummary;
    }

    /**
     * Booleans before the playlist select mode 1, the navigation step; the playlist must not be
     * null because run reads its ID.
     */
    public DismissAndProceedRunnable(AppIntroActivity activity, androidx.appcompat.app.AlertDialog dialog, boolean isNewProfile, boolean isAdditional, PlaylistEntity playlist, boolean showSummary) {
        this.mode = 1;
        this.activity = activity;
        this.dialog = dialog;
        this.isNewProfile = isNewProfile;
        this.isAdditional = isAdditional;
        this.playlist = playlist;
        this.showSummary = showSummary;
    }

    @Override
    public final void run() {
        // The stored AlertDialog is held through its AppCompatDialog base type, since only dismiss
        // is needed.
        androidx.appcompat.app.AppCompatDialog baseDialog = this.dialog;
        switch (mode) {
            case 0: {
                int i = AppIntroActivity.defaultFlag;
                AppIntroActivity activity = this.activity;
                baseDialog.dismiss();
                boolean isAdditional = this.isAdditional;
                boolean showSummary = this.showSummary;
                activity.showRenamePlaylistDialog(this.playlist, this.isNewProfile, isAdditional, showSummary);
                return;
            }
            default: {
                int j = AppIntroActivity.defaultFlag;
                AppIntroActivity activity = this.activity;
                baseDialog.dismiss();
                PlaylistEntity playlistEntity = this.playlist;
                // A null playlist would throw here, before navigation starts.
                long id = playlistEntity.getPlaylistId();
                boolean isAdditional = this.isAdditional;
                boolean showSummary = this.showSummary;
                activity.navigateWithDelay(this.isNewProfile, isAdditional, playlistEntity, id, showSummary);
            }
        }
    }
}
