/*
 * Handles the save button of the default-profile dialog: it checks the typed name and the chosen
 * avatar, then hands the database update to the activity's executor. The dialog stays open here;
 * the background step closes it later and continues to the rename dialog.
 */
package app.intro;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Mise à jour du profil par défaut : on vérifie le nom et l'avatar choisis,
 * puis on met à jour le profil en arrière-plan.
 */
public final class ProfileSaveClickListener implements View.OnClickListener {
    public final AppIntroActivity activity;
    public final TextInputEditText nameInput;
    public final TextInputLayout nameLayout;
    public final long userId;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final PlaylistEntity playlist;
    public final boolean isNewProfile;
    public final boolean isAdditional;
    public final boolean showSummary;

    public ProfileSaveClickListener(AppIntroActivity activity, TextInputEditText nameInput, TextInputLayout nameLayout, long userId, androidx.appcompat.app.AlertDialog dialog, PlaylistEntity playlist, boolean isNewProfile, boolean isAdditional, boolean showSummary) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.userId = userId;
        this.dialog = dialog;
        this.playlist = playlist;
        this.isNewProfile = isNewProfile;
        this.isAdditional = isAdditional;
        this.showSummary = showSummary;
    }

    @Override
    public final void onClick(View v) {
        AppIntroActivity activity = this.activity;
        // Trimming means a name made only of spaces counts as empty.
        String name = this.nameInput.getText().toString().trim();
        TextInputLayout nameLayout = this.nameLayout;
        // Checks run in order and stop at the first failure: an empty name sets an error on the
        // field, and no avatar (resource ID 0) shows a short toast.
        if (name.isEmpty()) {
            nameLayout.setError(activity.getString(R.string.toast_le_nom_ne_peut));
        } else if (activity.selectedAvatarResId == 0) {
            Toast.makeText(activity, activity.getString(R.string.toast_veuillez_choisir_un_avatar), 0).show();
        } else {
            // Clearing the error removes a message left by an earlier empty-name attempt.
            nameLayout.setError(null);
            // L'avatar est enregistré sous le nom de sa ressource
            String avatarName = activity.getResources().getResourceEntryName(activity.selectedAvatarResId);
            // Everything the next step needs, including the dialog and the flow flags, is captured
            // in the runnable.
            UpdateDefaultUserRunnable task = new UpdateDefaultUserRunnable(activity, this.userId, name, avatarName, this.dialog, this.playlist, this.isNewProfile, this.isAdditional, this.showSummary);
            activity.executor.execute(task);
        }
    }
}
