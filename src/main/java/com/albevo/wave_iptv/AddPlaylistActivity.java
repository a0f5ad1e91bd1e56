/*
 * Sets up the playlist form. It stores the intent's user id in the view model, finds the form's
 * fields, and hands each text edit, the type choice and the two buttons to listener objects that
 * take this activity and a mode number. Validation and saving run in the view model, and their
 * errors and outcome come back to the form through AddPlaylistObserver on the view model's
 * LiveData.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import app.epg.AddPlaylistClickListener;
import app.epg.AddPlaylistObserver;
import app.epg.AddPlaylistTextWatcher;
import androidx.lifecycle.ViewModelProvider;
import app.epg.PlaylistTypeListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;

/**
 * Adds a playlist (M3U URL or id) for the user of the "userId" extra, on the playlist form. The
 * result carries "success", "userId" and, after a save, "playlistId".
 */
public class AddPlaylistActivity extends BaseActivity {
    public AddPlaylistViewModel viewModel;
    /**
     * Stays -1 when the intent carries no "userId" extra.
     */
    public long newUserId = -1L;
    public TextInputEditText nameInput;
    public TextInputEditText urlInput;
    public TextInputEditText idField;
    public TextInputLayout nameInputLayout;
    public TextInputLayout urlInputLayout;
    public View m3uUrlContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_playlist);
        viewModel = new ViewModelProvider(this).get(AddPlaylistViewModel.class);
        newUserId = getIntent().getLongExtra("userId", -1L);
        // The playlist is saved for this user; -1 lets the save ask the session.
        viewModel.playlistId = newUserId;

        nameInputLayout = findViewById(R.id.tilPlaylistName);
        nameInput = findViewById(R.id.etPlaylistName);
        urlInputLayout = findViewById(R.id.tilM3uUrl);
        urlInput = findViewById(R.id.etM3uUrl);
        idField = findViewById(R.id.etServerUrl);
        m3uUrlContainer = findViewById(R.id.m3uUrlFieldContainer);
        // The id fields' container is hidden when the form opens, so the name and M3U URL fields
        // are what the user sees first.
        findViewById(R.id.IdFields).setVisibility(View.GONE);

        // Watcher modes: 0 follows the name, 1 the URL (also used for the id field below), and 2
        // the user name.
        nameInput.addTextChangedListener(new AddPlaylistTextWatcher(this, 0));
        urlInput.addTextChangedListener(new AddPlaylistTextWatcher(this, 1));
        // For the id type, the server address is the playlist's URL.
        idField.addTextChangedListener(new AddPlaylistTextWatcher(this, 1));
        ((TextInputEditText) findViewById(R.id.etUsername)).addTextChangedListener(new AddPlaylistTextWatcher(this, 2));
        ((RadioGroup) findViewById(R.id.rgPlaylistType)).setOnCheckedChangeListener(new PlaylistTypeListener(this, 0));
        // Mode 0 belongs to the save button and mode 1 to the cancel button.
        findViewById(R.id.btnSave).setOnClickListener(new AddPlaylistClickListener(this, 0));
        findViewById(R.id.btnCancel).setOnClickListener(new AddPlaylistClickListener(this, 1));

        viewModel.nameError.observe(this, new AddPlaylistObserver(this, 0));
        viewModel.urlError.observe(this, new AddPlaylistObserver(this, 1));
        // errorMessage and typeError share observer mode 2, so both are shown the same way.
        viewModel.errorMessage.observe(this, new AddPlaylistObserver(this, 2));
        viewModel.typeError.observe(this, new AddPlaylistObserver(this, 2));
        // Mode 3 receives the outcome of a save.
        viewModel.saveResult.observe(this, new AddPlaylistObserver(this, 3));
    }
}
