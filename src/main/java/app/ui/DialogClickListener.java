/*
 * Handles button clicks for two kinds of dialog, and actionType picks the branch. The
 * AppIntroActivity constructor fixes actionType to 2, which lands in the default branch: it
 * dismisses the dialog, clears field errors and may reactivate the QR listener. The playlist
 * constructor takes its code from the caller, and codes 0 and 1 both delete the playlist unless
 * the flag is set. context and payload are stored as general types, so each branch casts them back
 * to what its constructor supplied.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.background.PlaylistAuthRequest;

public final class DialogClickListener implements View.OnClickListener {
    public final int actionType;
    public final AppCompatActivity context;
    public final Object payload;
    public final boolean flag;

    /**
     * 2 has no case label, so listeners built here always run the default branch.
     */
    public DialogClickListener(AppIntroActivity appIntroActivity, AlertDialog dialog, boolean bl) {
        this.actionType = 2;
        this.context = appIntroActivity;
        this.payload = dialog;
        this.flag = bl;
    }

    /**
     * For codes 0 and 1, a true flag turns the click into a no-op. Deletion runs only when the
     * flag is false.
     */
    public DialogClickListener(boolean bl, PlaylistManagementActivity playlistManagementActivity, PlaylistAuthRequest object, int n2) {
        this.actionType = n2;
        this.flag = bl;
        this.context = playlistManagementActivity;
        this.payload = object;
    }

    @Override
    public final void onClick(View dialog) {
        switch (this.actionType) {
            default: {
                // Ferme le dialogue, réinitialise les erreurs et réactive le QR si demandé.
                boolean useQr = this.flag;
                // The default branch requires an AppIntroActivity context and an AlertDialog
                // payload. Other types throw ClassCastException.
                AppIntroActivity appIntro = (AppIntroActivity) context;
                AlertDialog currentDialog = (AlertDialog) payload;
                currentDialog.dismiss();
                appIntro.resetFieldErrors();
                // The QR listener is reactivated only when the flag asks for it and the connection
                // menu fragment exists. A null fragment skips the step and does not fail.
                if (!useQr || appIntro.connectionMenuFragment == null) break;
                appIntro.reactivateQrListener();
                break;
            }
            case 1: {
                // Supprimer
                boolean isCancel = this.flag;
                PlaylistAuthRequest playlistHolder = (PlaylistAuthRequest)this.payload;
                PlaylistManagementActivity playlistManagementActivity = (PlaylistManagementActivity)this.context;
                // Example: flag false calls deletePlaylist with the stored request; flag true does
                // nothing, and this listener does not dismiss any dialog.
                if (!isCancel) {
                    playlistManagementActivity.deletePlaylist(playlistHolder);
                }
                break;
            }
            // Behaves exactly like case 1; both codes lead to the same deletion.
            case 0: {
                // Supprimer
                boolean isCancel = this.flag;
                PlaylistAuthRequest playlistAuthRequest = (PlaylistAuthRequest)this.payload;
                PlaylistManagementActivity playlistManagementActivity = (PlaylistManagementActivity)this.context;
                if (!isCancel) {
                    playlistManagementActivity.deletePlaylist(playlistAuthRequest);
                }
                break;
            }
        }
    }
}
