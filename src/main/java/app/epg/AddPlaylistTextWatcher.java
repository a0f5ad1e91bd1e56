/*
 * Copies each edit of one add-playlist input field into the matching live value on the activity's
 * view model, so the view model keeps the current text. The kind picks the field: 0 for name, 1
 * for URL, and any other value for username. For name and URL, the field's error message is also
 * cleared while the user types.
 */
package app.epg;

import android.text.Editable;
import android.text.TextWatcher;

import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;

public final class AddPlaylistTextWatcher implements TextWatcher {
    public final int kind;
    public final AddPlaylistActivity activity;

    public AddPlaylistTextWatcher(AddPlaylistActivity addPlaylistActivity, int kind) {
        this.kind = kind;
        this.activity = addPlaylistActivity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        AddPlaylistActivity addPlaylistActivity = this.activity;
        // Only the name and URL branches reset an error on their input layout; the username branch
        // just stores the text.
        switch (this.kind) {
            case 0:
                addPlaylistActivity.viewModel.nameText.setValue(text.toString());
                addPlaylistActivity.nameInputLayout.setError(null);
                return;
            case 1:
                addPlaylistActivity.viewModel.urlText.setValue(text.toString());
                addPlaylistActivity.urlInputLayout.setError(null);
                return;
            default:
                AddPlaylistViewModel viewModel = addPlaylistActivity.viewModel;
                viewModel.usernameText.setValue(text.toString());
                return;
        }
    }
}
