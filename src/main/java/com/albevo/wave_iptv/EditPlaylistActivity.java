/*
 * Edits one stored playlist. onCreate binds the name, M3U, EPG, server, user and password fields,
 * attaches a text watcher to each, and registers an observer on each of the view model's live
 * values. The playlist id from the intent starts a load on the view model's executor with isSaving
 * raised; without an id the screen shows an error and closes. isKeyboardVisible governs back
 * handling: while it is set, back hides the keyboard, and hideKeyboard clears it.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.PostedTaskRunnable;
import androidx.media3.exoplayer.audio.DataActionRunnable;

import app.epg.ActivityEditorActionListener;
import app.epg.EditPlaylistClickListener;
import app.epg.EditPlaylistRequest;
import androidx.lifecycle.ViewModelProvider;
import app.epg.MultiTextWatcher;
import app.epg.PlaylistObserver2;
import app.epg.PlaylistTypeListener;
import app.epg.ViewFocusListener;
import app.epg.ViewKeyRouter;
import app.util.IptvUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

public class EditPlaylistActivity extends BaseActivity {
    public TextInputEditText m3uUrlField;
    public TextInputEditText serverUrlField;
    public TextInputEditText usernameField;
    public TextInputEditText passwordField;
    public TextInputEditText playlistNameField;
    public TextInputEditText epgUrlField;
    public View m3uUrlContainer;
    public View idFieldsContainer;
    public Button saveButton;
    public Button cancelButton;
    public EditPlaylistViewModel viewModel;
    public RadioGroup playlistTypeGroup;
    /**
     * Set from IptvUtils.isTvDevice in onCreate; when true, the window is configured to show the
     * soft keyboard.
     */
    public boolean isM3uFieldsVisible;
    public boolean isKeyboardVisible;
    public boolean isSaving = false;
    /**
     * Flags value passed to hideSoftInputFromWindow; 0 requests no special hiding behaviour.
     */
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onBackPressed() {
        if (isKeyboardVisible) {
            // Focus is kept, since expectFocusChange is false. hideKeyboard clears
            // isKeyboardVisible, so the next back press leaves the screen.
            hideKeyboard(getCurrentFocus() instanceof TextInputEditText ? getCurrentFocus() : playlistNameField, false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes only when the text differs, since setText fires the field's text watchers and moves
     * the cursor. A null value is written as "", and the cursor goes to the end of a non-null
     * value: "abc" over "ab" sets the text and puts the selection at 3.
     */
    public static void setTextIfChanged(TextInputEditText field, String value) {
        if (field.getText() == null || !field.getText().toString().equals(value)) {
            field.setText(value != null ? value : "");
            if(value != null) field.setSelection(value.length());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_playlist);

        ViewModelProvider factory = new ViewModelProvider(this);
        viewModel = factory.get(EditPlaylistViewModel.class);

        try {
            // Any failure reading the flag falls back to false.
            isM3uFieldsVisible = IptvUtils.isTvDevice;
        } catch (Exception ignored) {
            isM3uFieldsVisible = false;
        }

        isKeyboardVisible = false;

        // Initialize views
        TextInputLayout playlistNameLayout = findViewById(R.id.tilPlaylistName);
        playlistNameField = findViewById(R.id.etPlaylistName);
        playlistTypeGroup = findViewById(R.id.rgPlaylistType);
        m3uUrlContainer = findViewById(R.id.m3uUrlFieldContainer);
        idFieldsContainer = findViewById(R.id.IdFieldsContainer);
        TextInputLayout tilM3uUrl = findViewById(R.id.tilM3uUrl);
        m3uUrlField = findViewById(R.id.etM3uUrl);
        TextInputLayout tilEpgUrl = findViewById(R.id.tilEpgUrl);
        epgUrlField = findViewById(R.id.etEpgUrl);
        TextInputLayout tilServerUrl = findViewById(R.id.tilServerUrl);
        serverUrlField = findViewById(R.id.etServerUrl);
        TextInputLayout tilUsername = findViewById(R.id.tilUsername);
        usernameField = findViewById(R.id.etUsername);
        TextInputLayout tilPassword = findViewById(R.id.tilPassword);
        passwordField = findViewById(R.id.etPassword);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        // Playlist type radio button listener
        playlistTypeGroup.setOnCheckedChangeListener(new PlaylistTypeListener(this, 1));
        playlistNameField.addTextChangedListener(new MultiTextWatcher(new EditPlaylistRequest(this, 0), 1));
        m3uUrlField.addTextChangedListener(new MultiTextWatcher(new EditPlaylistRequest(this, 1), 1));
        epgUrlField.addTextChangedListener(new MultiTextWatcher(new EditPlaylistRequest(this, 2), 1));
        serverUrlField.addTextChangedListener(new MultiTextWatcher(new EditPlaylistRequest(this, 3), 1));
        usernameField.addTextChangedListener(new MultiTextWatcher(new EditPlaylistRequest(this, 4), 1));
        passwordField.addTextChangedListener(new MultiTextWatcher(new EditPlaylistRequest(this, 5), 1));

        // Save and Cancel buttons
        saveButton.setOnClickListener(new EditPlaylistClickListener(this, 1));
        cancelButton.setOnClickListener(new EditPlaylistClickListener(this, 2));

        // Setup EditText listeners
        setupEditText(playlistNameField);
        setupEditText(m3uUrlField);
        setupEditText(serverUrlField);
        setupEditText(usernameField);
        setupEditText(passwordField);
        setupEditText(epgUrlField);

        // Observe ViewModel data
        viewModel.playlistName.observe(this, new PlaylistObserver2(this, 11));
        viewModel.urlText.observe(this, new PlaylistObserver2(this, 2));
        viewModel.usernameText.observe(this, new PlaylistObserver2(this, 3));
        viewModel.userAgentText.observe(this, new PlaylistObserver2(this, 4));
        viewModel.passwordText.observe(this, new PlaylistObserver2(this, 5));
        viewModel.portalText.observe(this, new PlaylistObserver2(this, 6));
        viewModel.epgUrlText.observe(this, new PlaylistObserver2(this, 7));
        viewModel.isDeleting.observe(this, new PlaylistObserver2(this, 8));
        viewModel.isEnabled.observe(this, new PlaylistObserver2(this, 9));
        viewModel.isSaving.observe(this, new PlaylistObserver2(this, 10));
        viewModel.nameError.observe(this, new PlaylistObserver2(this, 0));
        viewModel.portalError.observe(this, new PlaylistObserver2(this, 1));

        if (isM3uFieldsVisible) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the focused fields talk to the input method. The
            // soft input mode asks for the keyboard to be shown and the window panned rather than
            // resized.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // -1 stands for a missing extra and is treated as no playlist, so the screen never stays
        // open without an id.
        long playlistId = getIntent().getLongExtra("playlist_id", -1);
        if (playlistId != -1) {
            EditPlaylistViewModel model = viewModel;
            // Raised on the calling thread before the load is queued, so observers of isSaving see
            // the busy state as soon as loading starts.
            model.isSaving.setValue(Boolean.TRUE);
            DataActionRunnable loadTask = new DataActionRunnable(model, playlistId, 2);
            model.executor.execute(loadTask);
        } else {
            Toast.makeText(this, getString(R.string.toast_erreur_id_de_playlist), Toast.LENGTH_LONG).show();
            finish();
        }
        if (playlistNameField != null) {
             // Posted to the name field, so the runnable runs on a later turn of the main loop,
             // after onCreate returns.
             playlistNameField.post(new PostedTaskRunnable(this, 24));
        }
    }

    /**
     * Gives a field the same four kinds of listener; each call makes new listener objects, and a
     * null field is skipped.
     */
    public final void setupEditText(TextInputEditText editText) {
        if (editText == null) return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        editText.setOnFocusChangeListener(new ViewFocusListener(this, 5));

        editText.setOnClickListener(new EditPlaylistClickListener(this, 0));

        editText.setOnEditorActionListener(new ActivityEditorActionListener(this, 1));

        editText.setOnKeyListener(new ViewKeyRouter(this, 5));
    }





    /**
     * A null view returns at once and leaves isKeyboardVisible unchanged. Otherwise the flag is
     * cleared even when the input method service is unavailable. The cursor is hidden, and focus
     * is cleared only when expectFocusChange is set and the view holds focus.
     */
    public final void hideKeyboard(View view, boolean expectFocusChange) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), DEFAULT_FLAG);
        }
        if (view instanceof TextInputEditText) {
            ((TextInputEditText) view).setCursorVisible(false);
        }
        if (expectFocusChange && view.isFocused()) {
            view.clearFocus();
        }
        isKeyboardVisible = false;
    }


}
