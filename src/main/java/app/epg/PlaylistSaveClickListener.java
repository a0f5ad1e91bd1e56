/*
 * Click handler for a playlist naming dialog. The constructor sets the mode: 0 for a
 * PlaylistLoadTask2 host and 1 for an AppIntroActivity host. Both modes read the trimmed name from
 * the input and use the default name, formatted with the playlist ID, when the input is empty.
 * They then pass the name, the playlist and three flags to a runnable on the host's executor. Mode
 * 0 closes the dialog itself and queues a PlaylistSaveTask, while mode 1 queues
 * RenamePlaylistRunnable.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.intro.RenamePlaylistRunnable;


public final class PlaylistSaveClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Holds either a PlaylistLoadTask2 or an AppIntroActivity; the mode set by the constructor
     * decides which cast onClick applies.
     */
    public final Object host;
    public final EditText nameInput;
    public final PlaylistEntity playlist;
    public final AlertDialog dialog;
    /**
     * flag1 to flag3 go unchanged to the save or rename runnable; onClick never branches on them.
     */
    public final boolean flag1;
    public final boolean flag2;
    public final boolean flag3;

    /**
     * The parameter order differs from the other constructor (dialog before input), so arguments
     * must match the host type being passed.
     */
    public PlaylistSaveClickListener(PlaylistLoadTask2 host, AlertDialog dialog, EditText nameInput, PlaylistEntity playlist, boolean flag1, boolean flag2, boolean flag3) {
        this.mode = 0;
        this.host = host;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.playlist = playlist;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
    }

    public PlaylistSaveClickListener(AppIntroActivity host, EditText nameInput, PlaylistEntity playlist, AlertDialog dialog, boolean flag1, boolean flag2, boolean flag3) {
        this.mode = 1;
        this.host = host;
        this.nameInput = nameInput;
        this.playlist = playlist;
        this.dialog = dialog;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
    }

    @Override
    public final void onClick(View view) {
        EditText nameInput = this.nameInput;
        Object hostRef = this.host;
        switch (this.mode) {
            case 0:
                {
                    PlaylistLoadTask2 task = (PlaylistLoadTask2) hostRef;
                    task.getClass();
                    // The dialog is dismissed before any work is queued, so the save runs with the
                    // dialog already closed.
                    this.dialog.dismiss();
                    String name = nameInput.getText().toString().trim();
                    boolean empty = name.isEmpty();
                    PlaylistEntity playlistEntity = this.playlist;
                    if (empty) {
                        // Example: a playlist with ID 7 and a blank input gets the default format
                        // string filled with 7.
                        Object[] args = {playlistEntity.getPlaylistId()};
                        name = task.context.getString(R.string.text_ma_playlist_default, args);
                    }
                    PlaylistSaveTask saveTask = new PlaylistSaveTask(task, playlistEntity, name, this.flag1, this.flag2, this.flag3);
                    task.executor.execute(saveTask);
                    return;
                }
            // Mode 1 never dismisses the dialog itself: both paths pass it on to
            // RenamePlaylistRunnable, the empty one with the default name.
            default:
                {
                    int defaultFlag = AppIntroActivity.defaultFlag;
                    AppIntroActivity activity = (AppIntroActivity) hostRef;
                    activity.getClass();
                    String name = nameInput.getText().toString().trim();
                    boolean empty = name.isEmpty();
                    PlaylistEntity playlistEntity = this.playlist;
                    boolean flag1 = this.flag1;
                    boolean flag2 = this.flag2;
                    boolean flag3 = this.flag3;
                    if (!empty) {
                        RenamePlaylistRunnable renameTask = new RenamePlaylistRunnable(activity, playlistEntity, name, this.dialog, flag1, flag2, flag3);
                        activity.getExecutor().execute(renameTask);
                    } else {
                        // Long.valueOf boxes the ID as the single format argument, the same value
                        // mode 0 passes in an array.
                        String defaultName = activity.getString(R.string.text_ma_playlist_default,
                                Long.valueOf(playlistEntity.getPlaylistId()));
                        RenamePlaylistRunnable renameTask = new RenamePlaylistRunnable(activity, playlistEntity, defaultName, this.dialog, flag1, flag2, flag3);
                        activity.getExecutor().execute(renameTask);
                    }
                    return;
                }
        }
    }
}
