/*
 * LiveData observer for the playlist edit screen, whose mode picks which value it handles and
 * which part of EditPlaylistActivity it updates. Modes 0 and 1 react to a save error message and a
 * save result, and modes 2 to 7 copy text values into the form fields. Modes 8 and 9 show or hide
 * field groups, mode 10 toggles the buttons, and any other mode applies a loaded PlaylistEntity to
 * the type radio group. Each mode casts value to the type it expects, so the observer must be
 * registered on LiveData of that type.
 */
package app.epg;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class PlaylistObserver2 implements Observer {
    public final EditPlaylistActivity activity;
    public final int mode;

    public PlaylistObserver2(EditPlaylistActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        EditPlaylistActivity a = this.activity;

        switch (this.mode) {

            case 0: {
                String $result = (String) value;
                a.getClass();
                if ($result != null && !$result.isEmpty()) {
                    Toast.makeText(a, $result, Toast.LENGTH_LONG).show();
                    // Setting nameError to null means the message is not toasted again when
                    // LiveData re-delivers its latest value; the null that arrives next is skipped
                    // by the check above.
                    a.viewModel.nameError.setValue(null);
                }
                return;
            }
            case 1: {
                Boolean $result2 = (Boolean) value;
                a.getClass();
                // Any non-null Boolean, false included, counts as saved: the toast shows,
                // RESULT_OK is set and the screen closes.
                if ($result2 != null) {
                    Toast.makeText(a, a.getString(R.string.toast_playlist_enregistre_avec_succs), Toast.LENGTH_SHORT).show();
                    a.setResult(Activity.RESULT_OK);
                    a.finish();
                }
                return;
            }
            case 2: {
                String name = (String) value;
                EditPlaylistActivity.setTextIfChanged(a.playlistNameField, name);
                return;
            }
            case 3: {
                String url = (String) value;
                EditPlaylistActivity.setTextIfChanged(a.m3uUrlField, url);
                return;
            }
            case 4: {
                String url2 = (String) value;
                EditPlaylistActivity.setTextIfChanged(a.epgUrlField, url2);
                return;
            }
            case 5: {
                String url3 = (String) value;
                EditPlaylistActivity.setTextIfChanged(a.serverUrlField, url3);
                return;
            }
            case 6: {
                String username = (String) value;
                EditPlaylistActivity.setTextIfChanged(a.usernameField, username);
                return;
            }
            case 7: {
                String password = (String) value;
                EditPlaylistActivity.setTextIfChanged(a.passwordField, password);
                return;
            }
            case 8: {
                Boolean visible = (Boolean) value;
                // The Boolean is unboxed here, so a null value throws NullPointerException.
                a.m3uUrlContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
                return;
            }
            case 9: {
                Boolean visible2 = (Boolean) value;
                a.idFieldsContainer.setVisibility(visible2 ? View.VISIBLE : View.GONE);
                return;
            }
            case 10: {
                Boolean saving = (Boolean) value;
                // Disable Save and Cancel while saving
                a.saveButton.setEnabled(!saving);
                a.cancelButton.setEnabled(!saving);
                return;
            }
            default: {
                PlaylistEntity playlist = (PlaylistEntity) value;
                if (playlist != null) {
                    int desiredId;
                    // Types "M3U" and "M3U_URL", in any letter case, select the M3U URL button;
                    // any other type, null included, selects the id button.
                    if ("M3U".equalsIgnoreCase(playlist.getType()) || "M3U_URL".equalsIgnoreCase(playlist.getType())) {
                        desiredId = R.id.rbM3uUrl;
                    } else {
                        desiredId = R.id.rbId;
                    }

                    if (a.playlistTypeGroup.getCheckedRadioButtonId() != desiredId) {
                        // isSaving is true only while check() runs, so a change listener fired by
                        // it sees the flag set.
                        a.isSaving = true;
                        a.playlistTypeGroup.check(desiredId);
                        a.isSaving = false;
                    }

                    if (a.playlistNameField != null) {
                        // Posting to the name field queues the task on the UI thread, so it runs
                        // after this observer returns.
                        a.playlistNameField.post(new androidx.activity.PostedTaskRunnable(a, 24));


                    }
                }
                return;
            }
        }
    }
}
