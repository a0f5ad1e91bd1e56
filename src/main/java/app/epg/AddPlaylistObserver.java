/*
 * Forwards LiveData values to an AddPlaylistActivity, and the kind fixed at construction decides
 * how each value is read. Kinds 0 and 1 put an error on the name or URL input. Kind 2 shows a
 * non-empty message as a toast. Any other kind treats the value as a PlaylistSaveResult: a success
 * closes the activity with an OK result, and a failure shows an error toast.
 */
package app.epg;

import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AddPlaylistActivity;

import app.model.PlaylistSaveResult;

public final class AddPlaylistObserver implements Observer {
    /**
     * Selects the branch in onChanged, so the value this observer receives must have the type that
     * branch casts to.
     */
    public final int kind;
    public final AddPlaylistActivity activity;

    public AddPlaylistObserver(AddPlaylistActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        AddPlaylistActivity addPlaylistActivity = this.activity;
        switch (this.kind) {
            case 0: {
                String error = (String) value;
                addPlaylistActivity.nameInput.setError(error);
                return;
            }
            case 1: {
                String error2 = (String) value;
                addPlaylistActivity.urlInput.setError(error2);
                return;
            }
            case 2: {
                String error3 = (String) value;
                if (error3 != null && !error3.isEmpty()) {
                    // A duration of 0 is Toast.LENGTH_SHORT. Null and empty messages are skipped,
                    // so clearing the LiveData shows nothing.
                    Toast.makeText(addPlaylistActivity, error3, 0).show();
                    return;
                }
                return;
            }
            default: {
                PlaylistSaveResult res = (PlaylistSaveResult) value;
                if (res != null) {
                    if (res.success) {
                        Toast.makeText(addPlaylistActivity, addPlaylistActivity.getString(R.string.toast_playlist_ajoute), 0).show();
                        Intent result = new Intent();
                        result.putExtra("success", true);
                        result.putExtra("userId", res.userId);
                        result.putExtra("playlistId", res.playlistId);
                        // -1 is Activity.RESULT_OK. The intent passes the new user and playlist
                        // ids back to the caller before the activity closes.
                        addPlaylistActivity.setResult(-1, result);
                        addPlaylistActivity.finish();
                    } else {
                        // A duration of 1 is Toast.LENGTH_LONG, which gives the appended error
                        // message more time on screen.
                        Toast.makeText(addPlaylistActivity, addPlaylistActivity.getString(R.string.toast_erreur_interne) + ": " + res.errorMessage, 1).show();
                    }
                    // Resetting to null stops a later observer, such as one added after a
                    // configuration change, from being handed the same result again. The null it
                    // receives is skipped by the check above.
                    addPlaylistActivity.viewModel.saveResult.setValue(null);
                }
                return;
            }
        }
    }
}
