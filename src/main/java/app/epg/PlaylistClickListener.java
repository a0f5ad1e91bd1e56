/*
 * Handles a click on a playlist entry in a dialog, for one of two owners chosen by the
 * constructor. With a load task owner (kind 0), it cancels the dialog and builds a default name
 * from the playlist ID. It then queues a save task with the three flags on the owner's executor.
 * With an intro activity owner (kind 1), it dismisses the dialog and passes the flags, the
 * playlist and its ID to the activity.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Listener pour les cliques sur une playlist dans le dialogue.
 */
public final class PlaylistClickListener implements View.OnClickListener {
    /**
     * Typed as Object because it holds either owner; onClick casts it according to kind.
     */
    public final Object context;

    public final AlertDialog dialog;

    public final PlaylistEntity playlist;

    public final boolean saveFlag;

    public final boolean refreshFlag;

    public final boolean markFlag;

    public final int kind;

    public PlaylistClickListener(PlaylistEntity playlist, PlaylistLoadTask2 context, AlertDialog dialog, boolean saveFlag, boolean refreshFlag, boolean markFlag) {
        kind = 0;
        this.context = context;
        this.dialog = dialog;
        this.playlist = playlist;
        this.saveFlag = saveFlag;
        this.refreshFlag = refreshFlag;
        this.markFlag = markFlag;
    }

    public PlaylistClickListener(AppIntroActivity context, AlertDialog dialog, boolean saveFlag, boolean refreshFlag, PlaylistEntity playlist, boolean markFlag) {
        kind = 1;
        this.context = context;
        this.dialog = dialog;
        this.saveFlag = saveFlag;
        this.refreshFlag = refreshFlag;
        this.playlist = playlist;
        this.markFlag = markFlag;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog dialog = this.dialog;
        Object owner = context;
        switch (kind) {
            case 0: {
                PlaylistLoadTask2 task = (PlaylistLoadTask2) owner;
                dialog.cancel();
                // The playlist ID is the format argument of the default playlist name string.
                String name = task.context.getString(R.string.text_playlist_default, playlist.getPlaylistId());
                task.executor.execute(new PlaylistSaveTask(task, playlist, name, saveFlag, refreshFlag, markFlag));
                break;
            }
            default: {
                AppIntroActivity activity = (AppIntroActivity) owner;
                dialog.dismiss();
                long playlistId = playlist.getPlaylistId();
                activity.onPlaylistSelected(saveFlag, refreshFlag, playlist, playlistId, markFlag);
            }
        }
    }
}
