/*
 * Click handler for the add-playlist screen. Id 0 validates the form held in the
 * AddPlaylistViewModel and, when every check passes, hands the save to the view model's executor;
 * any other id cancels. Validation writes its outcome into the view model's LiveData error fields,
 * so the screen shows messages by observing them. Cancelling returns RESULT_CANCELED with the
 * activity's newUserId and closes the screen.
 */
package app.epg;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import com.haxapps.waveiptv.R;

public final class AddPlaylistClickListener implements android.view.View.OnClickListener
{
    public final com.albevo.wave_iptv.AddPlaylistActivity activity;
    public final int id;

    public AddPlaylistClickListener(com.albevo.wave_iptv.AddPlaylistActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (this.id) {
            case 0:
            {
                com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel viewModel = this.activity.viewModel;
                // A playlistId of -1 means unset, and the assignment inside the condition replaces
                // it with the active user id. The click ends with an error only if that id is also
                // -1; a value already set skips the lookup.
                if (viewModel.playlistId == -1L && (viewModel.playlistId = viewModel.preferences.getActiveUserId()) == -1L) {
                    String error = viewModel.getApplication().getString(R.string.error_utilisateur_non_identifie);
                    viewModel.errorMessage.setValue(error);
                } else {
                    String name = (String) viewModel.nameText.getValue();
                    String sourceType = (String) viewModel.sourceType.getValue();
                    String url = (String) viewModel.urlText.getValue();
                    String epgUrl = (String) viewModel.epgUrl.getValue();
                    String username = (String) viewModel.usernameText.getValue();
                    String password = (String) viewModel.passwordText.getValue();
                    MutableLiveData nameError = viewModel.nameError;
                    // Checks run in the order name, type, URL and stop at the first failure. A
                    // field's error is cleared only once its own check passes, so the errors of
                    // later fields keep whatever value they had before.
                    if (TextUtils.isEmpty(name)) {
                        nameError.setValue(viewModel.getApplication().getString(R.string.error_nom_vide));
                    } else {
                        nameError.setValue(null);
                        MutableLiveData typeError = viewModel.typeError;
                        if (TextUtils.isEmpty(sourceType)) {
                            typeError.setValue(viewModel.getApplication().getString(R.string.error_selectionner_type));
                        } else {
                            typeError.setValue(null);
                            MutableLiveData urlError = viewModel.urlError;
                            // A URL is required only for the M3U_URL and id types. For example,
                            // type M3U_URL with an empty URL sets the M3U message, while any other
                            // type passes with an empty URL.
                            if ("M3U_URL".equals(sourceType) && TextUtils.isEmpty(url)) {
                                urlError.setValue(viewModel.getApplication().getString(R.string.error_url_m3u_vide));
                            } else if ("id".equals(sourceType) && TextUtils.isEmpty(url)) {
                                urlError.setValue(viewModel.getApplication().getString(R.string.error_url_serveur_vide));
                            } else {
                                urlError.setValue(null);
                                // Loading is flagged before the save is queued. The
                                // DelayedActionRunnable of kind 0 gets the values read above and
                                // runs on the view model's executor, not inside this click.
                                viewModel.isLoading.setValue(Boolean.TRUE);
                                app.background.DelayedActionRunnable saveTask = new app.background.DelayedActionRunnable(viewModel, sourceType, name, url, username, password, 0);
                                viewModel.executor.execute(saveTask);
                            }
                        }
                    }
                }
                return;
            }
            default:
                android.util.Log.d("AddPlaylistAct", "Clic sur Annuler. newUserId = " + this.activity.newUserId);

                // On crée un résultat simple indiquant que l'opération a été annulée.
                android.content.Intent cancelResultIntent = new android.content.Intent();
                cancelResultIntent.putExtra("success", false); // Indique un échec/annulation
                cancelResultIntent.putExtra("userId", this.activity.newUserId);

                // On renvoie le résultat à l'activité parente
                this.activity.setResult(android.app.Activity.RESULT_CANCELED, cancelResultIntent);

                // On ferme l'activité
                this.activity.finish();
                return;
        }
    }
}
