/*
 * Saves a new playlist name, then continues on the UI thread. The entity is renamed in place and
 * written through the playlist DAO, after which the dialog is dismissed and navigation starts.
 */
package app.intro;

import android.util.Log;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Mise à jour du nom de la playlist et progression
 */
public final class RenamePlaylistRunnable implements Runnable {
    public final AppIntroActivity activity;
    public final PlaylistEntity playlist;
    public final String newName;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final boolean isAdditional;
    public final boolean showSummary;
    public final boolean isNewProfile;

    public RenamePlaylistRunnable(AppIntroActivity activity, PlaylistEntity playlist, String newName, androidx.appcompat.app.AlertDialog dialog, boolean isAdditional, boolean showSummary, boolean isNewProfile) {
        this.activity = activity;
        this.playlist = playlist;
        this.newName = newName;
        this.dialog = dialog;
        this.isAdditional = isAdditional;
        this.showSummary = showSummary;
        this.isNewProfile = isNewProfile;
    }

    @Override
    public final void run() {
        AppIntroActivity activity = this.activity;
        PlaylistEntity playlistEntity = this.playlist;
        String newName = this.newName;
        // The entity is changed in place, so the object later passed on to navigation already
        // carries the new name.
        playlistEntity.setName(newName);
        activity.appDatabase.getPlaylistDao().updatePlaylist(playlistEntity);
        Log.d("AppIntroActivity", "Playlist renommée: ".concat(newName));

        // This constructor's order, with booleans before the playlist, selects mode 1, which
        // dismisses the dialog and navigates with the playlist ID.
        activity.runOnUiThread(new DismissAndProceedRunnable(activity, this.dialog, this.isAdditional, this.showSummary, playlistEntity, this.isNewProfile));
    }
}
