/*
 * Writes the chosen name and avatar to the default user record, then returns to the UI thread to
 * close the profile dialog and open the rename dialog. The database work happens in run, which the
 * save listener hands to the activity's executor.
 */
package app.intro;

import android.util.Log;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Logique de mise à jour du profil par défaut
 */
public final class UpdateDefaultUserRunnable implements Runnable {
    public final AppIntroActivity activity;
    public final long userId;
    public final String userName;
    public final String avatarName;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final PlaylistEntity playlist;
    public final boolean isNewProfile;
    public final boolean isAdditional;
    public final boolean showSummary;

    public UpdateDefaultUserRunnable(AppIntroActivity activity, long userId, String userName, String avatarName, androidx.appcompat.app.AlertDialog dialog, PlaylistEntity playlist, boolean isNewProfile, boolean isAdditional, boolean showSummary) {
        this.activity = activity;
        this.userId = userId;
        this.userName = userName;
        this.avatarName = avatarName;
        this.dialog = dialog;
        this.playlist = playlist;
        this.isNewProfile = isNewProfile;
        this.isAdditional = isAdditional;
        this.showSummary = showSummary;
    }

    @Override
    public final void run() {
        AppIntroActivity activity = this.activity;
        long userId = this.userId;
        String name = this.userName;
        String avatarName = this.avatarName;

        androidx.appcompat.app.AlertDialog appDialog = this.dialog;
        boolean isAdditional = this.isAdditional;
        boolean showSummary = this.showSummary;

        // A missing user is not an error: with no row for this ID the update and the log are
        // skipped, but the flow still continues.
        UserEntity entity = activity.appDatabase.getUserDao().getUserById(userId);
        if (entity != null) {
            entity.setName(name);
            entity.setAvatar(avatarName);
            activity.appDatabase.getUserDao().updateUser(entity);
            Log.i("AppIntroActivity", "Utilisateur par défaut (ID: " + userId + ") mis à jour avec Nom: " + name + ", Avatar: " + avatarName);
        }
        // The playlist-third constructor order selects mode 0, which dismisses the dialog and
        // shows the rename dialog with the same flags.
        activity.runOnUiThread(new DismissAndProceedRunnable(activity, appDialog, this.playlist, this.isNewProfile, isAdditional, showSummary));
    }
}
