/*
 * Handles the edit and delete buttons of a playlist row. Code 0 opens EditPlaylistActivity through
 * the activity's result launcher, passing the playlist id as an extra. Every other code handles
 * deletion: it first compares the row's playlist with the session's active playlist. The active
 * playlist gets an information dialog only; any other playlist gets a confirmation dialog whose
 * delete button runs a TaskRunnable2 with code 10.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.background.PlaylistAuthRequest;

import app.epg.TaskRunnable2;

import androidx.appcompat.app.AlertDialog;


public final class PlaylistActionClickListener implements View.OnClickListener {
    public final int actionType;
    public final PlaylistManagementActivity activity;
    public final PlaylistAuthRequest playlistHolder;

    public PlaylistActionClickListener(PlaylistManagementActivity playlistManagementActivity, PlaylistAuthRequest playlistHolder, int n2) {
        this.actionType = n2;
        this.activity = playlistManagementActivity;
        this.playlistHolder = playlistHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionType) {
            default: {
                PlaylistManagementActivity playlistManagementActivity = this.activity;
                // -1 means no active playlist, and then any playlist may be deleted. Example: with
                // active id 5, row 5 gets the refusal dialog and row 7 gets the confirmation.
                long l = playlistManagementActivity.userSession.getActivePlaylistId();
                Integer icon = R.drawable.ic_dialog_warning;
                PlaylistAuthRequest holder = this.playlistHolder;
                PlaylistEntity playlist = holder.playlist;
                if (l != -1L && l == playlist.getPlaylistId()) {
                    new AlertDialog.Builder(playlistManagementActivity)
                            .setIcon(icon)
                            .setTitle(playlistManagementActivity.getString(R.string.dialog_impossible_supprimer_playlist_active))
                            .setMessage(playlistManagementActivity.getString(R.string.dialog_impossible_supprimer_playlist_active_message, playlist.getName()))
                            .setPositiveButton(playlistManagementActivity.getString(R.string.btn_ok), null)
                            .show();
                    break;
                } else {
                    // The deletion task is built and its run() is called directly inside the
                    // positive-button callback. Cancel or dismissing the dialog leaves the
                    // playlist untouched.
                    new AlertDialog.Builder(playlistManagementActivity)
                            .setIcon(icon)
                            .setTitle(playlistManagementActivity.getString(R.string.dialog_supprimer_playlist))
                            .setMessage(playlistManagementActivity.getString(R.string.dialog_etes_vous_sur_de_vouloir_supprimer_la_playlist, playlist.getName()))
                            .setPositiveButton(playlistManagementActivity.getString(R.string.btn_supprimer), (d, which) -> new TaskRunnable2(playlistManagementActivity, holder, 10).run())
                            .setNegativeButton(playlistManagementActivity.getString(R.string.btn_annuler), null)
                            .show();
                    // Both branches break, so the default branch, though written first, never
                    // falls through into case 0.
                    break;
                }
            }
            case 0: {
                PlaylistManagementActivity playlistManagementActivity = this.activity;
                Intent intent = new Intent(playlistManagementActivity, EditPlaylistActivity.class);
                // The result goes to the launcher registered on the activity, not back to this
                // listener.
                intent.putExtra("playlist_id", this.playlistHolder.playlist.getPlaylistId());
                playlistManagementActivity.intentLauncher.launch(intent);
            }
        }
    }
}
