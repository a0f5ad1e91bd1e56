package app.ui;

import android.content.Intent;
import android.view.View;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.background.PlaylistAuthRequest;

import app.epg.TaskRunnable2;

import alerts.UiResult;

import dialogs.ActivityHost;

/**
 * actionType 0 opens the playlist editor. Any other value asks for confirmation before deleting
 * the playlist.
 */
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
        // Both default branches break, so there is no fall-through into case 0.
        switch (this.actionType) {
            default: {
                PlaylistManagementActivity playlistManagementActivity = this.activity;
                long l = playlistManagementActivity.userSession.getActivePlaylistId();
                Integer icon = R.drawable.ic_dialog_warning;
                PlaylistAuthRequest holder = this.playlistHolder;
                PlaylistEntity playlist = holder.playlist;
                // -1 means no active playlist. The active playlist can't be deleted, so only an OK
                // dialog is shown.
                if (l != -1L && l == playlist.getPlaylistId()) {
                    ActivityHost dialog = new ActivityHost();
                    dialog.icon = icon;
                    dialog.title = playlistManagementActivity.getString(R.string.dialog_impossible_supprimer_playlist_active);
                    dialog.message = playlistManagementActivity.getString(R.string.dialog_impossible_supprimer_playlist_active_message, playlist.getName());
                    dialog.positiveText = playlistManagementActivity.getString(R.string.btn_ok);
                    UiResult.show(playlistManagementActivity, dialog);
                    break;
                } else {
                    ActivityHost dialog = new ActivityHost();
                    dialog.icon = icon;
                    dialog.title = playlistManagementActivity.getString(R.string.dialog_supprimer_playlist);
                    dialog.message = playlistManagementActivity.getString(R.string.dialog_etes_vous_sur_de_vouloir_supprimer_la_playlist, playlist.getName());
                    dialog.positiveText = playlistManagementActivity.getString(R.string.btn_supprimer);
                    // Deletion happens only through the dialog's positive action.
                    dialog.positiveAction = new TaskRunnable2(playlistManagementActivity, holder, 10);
                    dialog.negativeText = playlistManagementActivity.getString(R.string.btn_annuler);
                    UiResult.show(playlistManagementActivity, dialog);
                    break;
                }
            }
            case 0: {
                PlaylistManagementActivity playlistManagementActivity = this.activity;
                Intent intent = new Intent(playlistManagementActivity, EditPlaylistActivity.class);
                // The editor gets the playlist id under "playlist_id". It is launched through
                // intentLauncher so the activity receives the result.
                intent.putExtra("playlist_id", this.playlistHolder.playlist.getPlaylistId());
                playlistManagementActivity.intentLauncher.launch(intent);
            }
        }
    }
}
