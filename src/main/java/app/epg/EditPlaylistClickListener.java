/*
 * Handles clicks on the playlist edit screen: one kind moves focus to the clicked view and then
 * runs a delayed follow-up, one validates the form held in the view model and starts a background
 * save, and the rest close the screen. The save path reads every input from LiveData fields of
 * EditPlaylistViewModel, reports the first failed check through its error LiveData and, if all
 * pass, hands the values to an OptionsRunnable on the view model's executor.
 */
package app.epg;

import android.text.TextUtils;
import android.view.View;

import app.background.OptionsRunnable;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

/**
 * The kind chooses the action: 0 focuses and schedules, 1 saves, and any other value finishes the
 * activity.
 */
public final class EditPlaylistClickListener implements View.OnClickListener {
    public final int kind;
    public final EditPlaylistActivity activity;

    public EditPlaylistClickListener(EditPlaylistActivity editPlaylistActivity, int kind) {
        this.kind = kind;
        this.activity = editPlaylistActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditPlaylistActivity playlistActivity = this.activity;
        switch (kind) {
            case 0:
                int defaultIndex = EditPlaylistActivity.DEFAULT_FLAG;
                playlistActivity.getClass();
                if (view != null) {
                    // Focus is requested first; the TaskRunnable of kind 3 then runs about 50 ms
                    // later, after the focus change has been processed.
                    view.requestFocus();
                    view.postDelayed(new TaskRunnable(playlistActivity, view, 3), 50L);
                    return;
                }
                return;
            case 1:
                EditPlaylistViewModel editPlaylistViewModel = playlistActivity.viewModel;
                // Field mapping as used here: name comes from urlText, type from idText, server
                // URL from passwordText and M3U URL from usernameText. Errors go to nameError and
                // usernameError.
                String name = (String) editPlaylistViewModel.urlText.getValue();
                String type = (String) editPlaylistViewModel.idText.getValue();
                String serverUrl = (String) editPlaylistViewModel.passwordText.getValue();
                String portal = (String) editPlaylistViewModel.portalText.getValue();
                String epgUrl = (String) editPlaylistViewModel.epgUrlText.getValue();
                String m3uUrl = (String) editPlaylistViewModel.usernameText.getValue();
                String userAgent = (String) editPlaylistViewModel.userAgentText.getValue();
                // Checks run in order and stop at the first failure, so only one error is shown
                // per click and nothing is saved.
                if (TextUtils.isEmpty(name)) {
                    editPlaylistViewModel.nameError.setValue(editPlaylistViewModel.getApplication().getString(R.string.error_nom_vide_edit));
                    return;
                }
                // The type comparison ignores case, so "ID" and "id" both require a server URL;
                // other types need neither URL.
                if ("id".equalsIgnoreCase(type) && TextUtils.isEmpty(serverUrl)) {
                    editPlaylistViewModel.usernameError.setValue(editPlaylistViewModel.getApplication().getString(R.string.error_url_serveur_vide_id));
                    return;
                }
                if ("M3U_URL".equalsIgnoreCase(type) && TextUtils.isEmpty(m3uUrl)) {
                    editPlaylistViewModel.usernameError.setValue(editPlaylistViewModel.getApplication().getString(R.string.error_url_m3u_vide_edit));
                    return;
                } else {
                    // setValue updates isSaving at once on the calling main thread, while the two
                    // errors are cleared with postValue, which delivers on the main thread later.
                    editPlaylistViewModel.isSaving.setValue(Boolean.TRUE);
                    editPlaylistViewModel.urlError.postValue(null);
                    editPlaylistViewModel.usernameError.postValue(null);
                    // All seven values go to the background task, which does the saving off the UI
                    // thread; the trailing 0 selects its action.
                    OptionsRunnable dbCallable = new OptionsRunnable(editPlaylistViewModel, type, serverUrl, portal, epgUrl, m3uUrl, userAgent, name, 0);
                    editPlaylistViewModel.executor.execute(dbCallable);
                    return;
                }
            default:
                int defaultIndex2 = EditPlaylistActivity.DEFAULT_FLAG;
                playlistActivity.finish();
                return;
        }
    }
}
