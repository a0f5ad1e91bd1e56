/*
 * Runs one of two playlist steps; the kind is fixed by which constructor was used. Kind 0 closes a
 * dialog and asks the loader task to show a rename dialog for the playlist, passing the three
 * flags on. Kind 1 sets the playlist's new name, writes it through the database's playlist DAO and
 * then posts the next onboarding step to the UI thread with the same flags.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;
import android.util.Log;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.intro.PlaylistProceedRunnable;

public final class PlaylistActionTask implements Runnable {
    public final int kind;

    public final Object host;
    public final Object target;

    public final PlaylistEntity playlist;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final boolean flagThree;

    /**
     * Kind 0: host is the dialog to close and target is the loader that opens the rename dialog.
     */
    public PlaylistActionTask(PlaylistEntity playlist, PlaylistLoadTask2 playlistLoadTask2, AlertDialog appDialog, boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.kind = 0;
        this.host = appDialog;
        this.target = playlistLoadTask2;
        this.playlist = playlist;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }

    /**
     * Kind 1: host is the intro activity and target is the new name string.
     */
    public PlaylistActionTask(AppIntroActivity appIntroActivity, PlaylistEntity playlistEntity, String name, boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.kind = 1;
        this.host = appIntroActivity;
        this.playlist = playlistEntity;
        this.target = name;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object target = this.target;
        Object host = this.host;
        switch (this.kind) {
            case 0:
                AlertDialog appDialog = (AlertDialog) host;
                // The current dialog is closed before the rename dialog is requested.
                appDialog.dismiss();
                ((PlaylistLoadTask2) target).showRenameDialog(this.playlist, this.flagOne, this.flagTwo, this.flagThree);
                return;
            default:
                AppIntroActivity appIntroActivity = (AppIntroActivity) host;
                String string = (String) target;
                // The name is set on the entity before the update so the stored row gets it. The
                // DAO write runs on whichever thread calls run(); only the follow-up step is moved
                // to the UI thread.
                this.playlist.setName(string);
                appIntroActivity.appDatabase.getPlaylistDao().updatePlaylist(this.playlist);
                Log.d("AppIntroActivity", "Playlist renomm\u00e9e: " + string);
                boolean z = this.flagTwo;
                boolean flagThree = this.flagThree;
                boolean flagOne = this.flagOne;
                PlaylistEntity playlist = this.playlist;
                // The proceed step receives its arguments in this order: flagOne, flagTwo, the
                // playlist, then flagThree.
                appIntroActivity.runOnUiThread(new PlaylistProceedRunnable(appIntroActivity, flagOne, z, playlist, flagThree));
                return;
        }
    }
}
