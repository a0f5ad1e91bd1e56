/*
 * TextWatcher whose int mode decides what a text change updates, with the target object cast to
 * the type that mode expects. Mode 0 copies an AddEditProfileActivity's name text into its view
 * model and clears the input's error; mode 1 routes the text into one field of an edit-playlist
 * view model; other modes ignore changes. beforeTextChanged and afterTextChanged do nothing in
 * every mode.
 */
package app.epg;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.AddEditProfileActivity;

public final class MultiTextWatcher implements TextWatcher {
    public final int mode;
    /**
     * Must be an AddEditProfileActivity in mode 0 and an EditPlaylistRequest in mode 1, otherwise
     * the cast in onTextChanged throws ClassCastException.
     */
    public final Object target;

    public MultiTextWatcher(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    private final void noopAfterText(Editable editable) {
    }

    private final void noopAfterTextSecond(Editable editable) {
    }

    private final void noopAfterTextThird(Editable editable) {
    }

    private final void noopTextChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void noopTextChangedSecond(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void noopTextChangedThird(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void noopTextChangedFourth(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void noopTextChangedFifth(int i, int i2, int i3, CharSequence charSequence) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
            case 1:
                break;
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
            case 0:
                AddEditProfileActivity addEditProfileActivity = (AddEditProfileActivity) this.target;
                // Runs on every change with the whole current text, so the view model holds the
                // latest typed value rather than a delta.
                addEditProfileActivity.viewModel.nameText.setValue(charSequence.toString());
                // Clearing the error as soon as the user types removes an earlier validation
                // message without validating again.
                addEditProfileActivity.nameInput.setError((CharSequence) null);
                return;
            case 1:
                EditPlaylistRequest editPlaylistRequest = (EditPlaylistRequest) this.target;
                String charSequence2 = charSequence.toString();
                // The request's position picks which view-model field receives the text. Any
                // position above 4 goes to epgUrlText (the password, as EditPlaylistViewModel names its fields).
                switch (editPlaylistRequest.position) {
                    // Positions 0 to 4 map, in order, to the url, username, user agent, password
                    // and portal fields.
                    case 0:
                        editPlaylistRequest.activity.viewModel.urlText.setValue(charSequence2);
                        return;
                    case 1:
                        editPlaylistRequest.activity.viewModel.usernameText.setValue(charSequence2);
                        return;
                    case 2:
                        editPlaylistRequest.activity.viewModel.userAgentText.setValue(charSequence2);
                        return;
                    case 3:
                        editPlaylistRequest.activity.viewModel.passwordText.setValue(charSequence2);
                        return;
                    case 4:
                        editPlaylistRequest.activity.viewModel.portalText.setValue(charSequence2);
                        return;
                    default:
                        editPlaylistRequest.activity.viewModel.epgUrlText.setValue(charSequence2);
                        return;
                }
            // Mode 2, like any mode above 2, leaves the text unused.
            case 2:
                return;
        }
    }
}
