/*
 * Handles the save button of the playlist dialog. It checks the typed name and the avatar chosen
 * in the activity, then queues a DefaultUserUpdater on the activity's worker with every value this
 * listener was built with. Checks stop at the first failure: an empty name puts an error on the
 * field, and a missing avatar shows a toast. In either case nothing is queued.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;


/**
 * Valide le nom et l'avatar choisis, puis lance la sauvegarde de la playlist
 * sur l'exécuteur de l'activité.
 */
public final class PlaylistSaveClickListener2 implements View.OnClickListener {

    public final M3ULoadingActivity activity;
    public final TextInputEditText nameInput;
    public final TextInputLayout nameLayout;
    public final long playlistId;
    public final AlertDialog avatarChooser;
    public final PlaylistLoadTask2 playlistRepo;
    public final PlaylistEntity playlist;
    public final boolean isNew;
    /**
     * flagL and flagM are not read here; they are only passed through to DefaultUserUpdater.
     */
    public final boolean flagL;
    public final boolean flagM;

    public PlaylistSaveClickListener2(M3ULoadingActivity activity,
                                      TextInputEditText nameInput,
                                      TextInputLayout nameLayout,
                                      long playlistId,
                                      AlertDialog avatarChooser,
                                      PlaylistLoadTask2 playlistRepo,
                                      PlaylistEntity playlist,
                                      boolean isNew,
                                      boolean flagL,
                                      boolean flagM) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.playlistId = playlistId;
        this.avatarChooser = avatarChooser;
        this.playlistRepo = playlistRepo;
        this.playlist = playlist;
        this.isNew = isNew;
        this.flagL = flagL;
        this.flagM = flagM;
    }

    @Override
    public final void onClick(View v) {
        M3ULoadingActivity a = activity;
        // Trimmed, so a name made only of spaces counts as empty.
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            nameLayout.setError(activity.getString(R.string.toast_le_nom_ne_peut));
        } else if (activity.loadStep == 0) {
            Toast.makeText(activity, activity.getString(R.string.toast_veuillez_choisir_un_avatar), Toast.LENGTH_SHORT).show();
        } else {
            // Clears an error left on the field by an earlier empty-name click.
            nameLayout.setError(null);
            // The avatar is handed on as its resource entry name, the name without package and
            // type prefix, instead of the numeric id.
            String avatar = a.getResources().getResourceEntryName(activity.loadStep);
            a.worker.execute(new DefaultUserUpdater(a, playlistId, name, avatar, avatarChooser, playlistRepo, playlist, isNew, flagL, flagM));
        }
    }
}
