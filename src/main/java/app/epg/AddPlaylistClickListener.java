package app.epg;

import android.text.TextUtils;

import app.livedata.MutableStateLiveData;
import com.haxapps.waveiptv.R;

/**
 * id 0 validates the form and starts the save. Any other id cancels and closes the activity.
 */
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
                // A user id of -1 means unresolved. The repository is asked once, and the result
                // is stored on the view model for later clicks.
                if (viewModel.userId == -1L && (viewModel.userId = viewModel.userRepository.getCurrentUserId()) == -1L) {
                    String error = viewModel.d().getString(R.string.error_utilisateur_non_identifie);
                    viewModel.errorMessage.k(error);
                } else {
                    String name = (String) viewModel.playlistName.d();
                    String sourceType = (String) viewModel.sourceType.d();
                    String url = (String) viewModel.playlistUrl.d();
                    String epgUrl = (String) viewModel.epgUrl.d();
                    String username = (String) viewModel.username.d();
                    String password = (String) viewModel.password.d();
                    MutableStateLiveData nameError = viewModel.nameError;
                    // Fields are checked in order: name, type, URL. Only the first failing field
                    // gets an error. Earlier fields have their errors cleared, and later ones keep
                    // whatever they showed before.
                    if (TextUtils.isEmpty(name)) {
                        nameError.k(viewModel.d().getString(R.string.error_nom_vide));
                    } else {
                        nameError.k(null);
                        MutableStateLiveData typeError = viewModel.typeError;
                        if (TextUtils.isEmpty(sourceType)) {
                            typeError.k(viewModel.d().getString(R.string.error_selectionner_type));
                        } else {
                            typeError.k(null);
                            MutableStateLiveData urlError = viewModel.urlError;
                            // A URL is required only for the M3U_URL and id source types. Other
                            // types pass with an empty URL.
                            if ("M3U_URL".equals(sourceType) && TextUtils.isEmpty(url)) {
                                urlError.k(viewModel.d().getString(R.string.error_url_m3u_vide));
                            } else if ("id".equals(sourceType) && TextUtils.isEmpty(url)) {
                                urlError.k(viewModel.d().getString(R.string.error_url_serveur_vide));
                            } else {
                                urlError.k(null);
                                // Loading is flagged before the save is queued, so the UI shows
                                // progress before the background work starts.
                                viewModel.isLoading.k(Boolean.TRUE);
                                app.background.PlaylistSaveTask saveTask = new app.background.PlaylistSaveTask(viewModel, sourceType, name, url, username, password, 0);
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
                // newUserId is returned even on cancel, so the caller still receives it.
                cancelResultIntent.putExtra("userId", this.activity.newUserId);

                // On renvoie le résultat à l'activité parente
                this.activity.setResult(android.app.Activity.RESULT_CANCELED, cancelResultIntent);

                // On ferme l'activité
                this.activity.finish();
                return;
        }
    }
}
