/*
 * LiveData observer that forwards update progress to a PlaylistSettingsFragment. Kind 0 logs each
 * UpdateState and applies it. Other kinds react to UpdateEvent subtypes: failure and cancellation
 * show a result message, an auth requirement opens a sign-in dialog, and a settings refresh
 * reloads the general settings. Null events and any other event type are ignored.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PlaylistSettingsFragment;

public final class PlaylistStateObserver implements Observer {
    public final int kind;
    public final PlaylistSettingsFragment owner;

    public PlaylistStateObserver(PlaylistSettingsFragment playlistSettingsFragment, int i) {
        this.kind = i;
        this.owner = playlistSettingsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                // This path expects a non-null state, because toString is called on it before
                // anything else.
                app.update.UpdateState updateState = (app.update.UpdateState) obj;
                PlaylistSettingsFragment playlistSettingsFragment = this.owner;
                Log.d("PlaylistSettings", "État changé: " + updateState.toString());
                playlistSettingsFragment.applyUpdateState(updateState);
                return;
            default:
                app.update2.model.UpdateEvent updateEvent = (app.update2.model.UpdateEvent) obj;
                PlaylistSettingsFragment playlistSettingsFragment2 = this.owner;
                if (updateEvent != null) {
                    if (updateEvent instanceof app.update2.model.UpdateFailedEvent) {
                        // Failure and cancellation differ only in the second flag: false for a
                        // failure and true for a cancellation. A failure shows its error's
                        // message.
                        playlistSettingsFragment2.showUpdateResult(((app.update2.model.UpdateFailedEvent) updateEvent).error.getMessage(), false, true);
                    } else if (updateEvent instanceof app.update2.model.UpdateCancelledEvent) {
                        playlistSettingsFragment2.showUpdateResult(((app.update2.model.UpdateCancelledEvent) updateEvent).result, true, true);
                    } else if (updateEvent instanceof app.update2.model.AuthRequiredEvent) {
                        app.update2.model.AuthRequiredEvent value = (app.update2.model.AuthRequiredEvent) updateEvent;
                        // The dialog is built only while the fragment is added, since
                        // requireContext throws for a fragment that is not attached.
                        if (playlistSettingsFragment2.isAdded()) {
                            String str = value.message;
                            // Falls back to the dialog title when the event carries no message.
                            String message = str == null ? playlistSettingsFragment2.getString(R.string.dialog_authentification_requise) : str;
                            // The positive button hands off to UpdateDialogClickListener kind 1.
                            // The negative button has no listener and only dismisses.
                            AlertDialog dialogCreate = new AlertDialog.Builder(playlistSettingsFragment2.requireContext(), R.style.AlertDialogTheme).setTitle(playlistSettingsFragment2.getString(R.string.dialog_authentification_requise)).setMessage(message).setPositiveButton(playlistSettingsFragment2.getString(R.string.btn_se_connecter), new UpdateDialogClickListener(playlistSettingsFragment2, 1)).setNegativeButton(playlistSettingsFragment2.getString(R.string.btn_annuler), null).create();
                            // The button styling is applied to the created dialog before it is
                            // shown.
                            app.style.ButtonStyler.style(dialogCreate, null);
                            dialogCreate.show();
                        }
                    } else if (updateEvent instanceof app.update2.model.RefreshSettingsEvent) {
                        playlistSettingsFragment2.refreshGeneralSettings();
                    }
                }
                return;
        }
    }
}
