package com.albevo.wave_iptv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background.ProfileLoadTask;
import app.callbacks.CallbackAdapter;
import app.epg.ActivityEditorActionListener;
import app.epg.AddEditProfileClickListener;
import app.epg.MultiTextWatcher;
import app.epg.ProfileEditObserver;
import app.epg.TabAvatarAdapter;
import app.epg.ViewFocusListener;
import app.epg.ViewKeyRouter;
import app.ui.OnItemSelectedListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;

import java.util.ArrayList;

/**
 * Creates a profile, or edits the one named by the "user_id" extra: a name and one of the avatars.
 * A new profile then goes on to the onboarding for its first playlist (ProfileEditObserver and
 * CallbackAdapter kind 20).
 */
public class AddEditProfileActivity extends BaseActivity implements OnItemSelectedListener {
    public static final int requestCode = 0;
    public static final int stableFlags = 0;

    public TextView titleView;
    public TextInputLayout nameLayout;
    public TextInputEditText nameInput;
    public RecyclerView avatarRecyclerView;
    public Button saveButton;
    public Button cancelButton;
    public TabAvatarAdapter avatarAdapter;
    public AddEditProfileViewModel viewModel;
    /** The profile being edited, -1 for a new one. */
    public long userId = -1L;
    /** A profile just created that still waits for its first playlist, -1 if none. */
    public long pendingProfileId = -1L;
    public boolean isKeyboardVisible;
    public ActivityResultLauncher launcher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_profile);

        viewModel = new ViewModelProvider(this).get(AddEditProfileViewModel.class);
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (androidx.activity.result.ActivityResultCallback) new CallbackAdapter(this, 20));

        titleView = findViewById(R.id.tvAddEditProfileTitle);
        nameLayout = findViewById(R.id.tilProfileName);
        nameInput = findViewById(R.id.tietNom);
        avatarRecyclerView = findViewById(R.id.rvAvatars);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        avatarAdapter = new TabAvatarAdapter(new ArrayList(), this);
        avatarRecyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        avatarRecyclerView.setAdapter(avatarAdapter);

        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.addTextChangedListener(new MultiTextWatcher(this, 0));
        nameInput.setOnFocusChangeListener(new ViewFocusListener(this, 0));
        nameInput.setOnClickListener(new AddEditProfileClickListener(this, 1));
        nameInput.setOnEditorActionListener(new ActivityEditorActionListener(this, 0));
        nameInput.setOnKeyListener(new ViewKeyRouter(this, 0));
        cancelButton.setOnClickListener(new AddEditProfileClickListener(this, 0));
        saveButton.setOnClickListener(new AddEditProfileClickListener(this, 2));

        // Each observer mode expects the value type of the LiveData it is registered on.
        viewModel.isLoading.observe(this, new ProfileEditObserver(this, 0));
        viewModel.nameText.observe(this, new ProfileEditObserver(this, 1));
        viewModel.avatarOptions.observe(this, new ProfileEditObserver(this, 2));
        viewModel.nameHint.observe(this, new ProfileEditObserver(this, 3));
        viewModel.deleteEvent.observe(this, new ProfileEditObserver(this, 4));
        viewModel.navigateEvent.observe(this, new ProfileEditObserver(this, 5));
        viewModel.saveEvent.observe(this, new ProfileEditObserver(this, 6));
        viewModel.closeEvent.observe(this, new ProfileEditObserver(this, 7));

        userId = getIntent().getLongExtra("user_id", -1L);
        if (userId != -1L) {
            viewModel.executor.execute(new ProfileLoadTask(viewModel, userId, 0));
        } else {
            titleView.setText(R.string.ui_creer_un_profil);
        }
        nameInput.requestFocus();
    }

    /** An avatar was picked in the list. */
    @Override
    public final void onItemSelected(int position) {
        if (position >= 0 && position < avatarAdapter.items.size()) {
            viewModel.nameHint.setValue((Integer) avatarAdapter.items.get(position));
        }
    }

    /** The profile name field (CallbackAdapter 20 reads the new profile's name from it). */
    public final TextInputEditText getProfileNameInput() {
        return nameInput;
    }

    /** Validates and saves, as the save button does. */
    public final void save() {
        saveButton.performClick();
    }

    /** ENTER in the name field closes the keyboard and moves on to the avatars. */
    public final void handleEnterKey() {
        hideKeyboard(nameInput, true);
        avatarRecyclerView.requestFocus();
    }

    /** The cursor shows only while the field has the focus. */
    public final void updateFocusState(View view, boolean hasFocus) {
        if (view instanceof TextInputEditText) {
            ((TextInputEditText) view).setCursorVisible(hasFocus);
        }
        if (!hasFocus) {
            isKeyboardVisible = false;
        }
    }

    public final void hideKeyboard() {
        View focused = getCurrentFocus();
        hideKeyboard(focused != null ? focused : nameInput, false);
    }

    /**
     * Hides the keyboard and the cursor. Focus is cleared only when expectFocusChange is set and
     * the view has it.
     */
    public final void hideKeyboard(View view, boolean expectFocusChange) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (view instanceof TextInputEditText) {
            ((TextInputEditText) view).setCursorVisible(false);
        }
        if (expectFocusChange && view.isFocused()) {
            view.clearFocus();
        }
        isKeyboardVisible = false;
    }

    /** Runs before the screen closes with its result. */
    public final void cleanUp() {
        hideKeyboard();
        nameInput.setOnKeyListener(null);
        nameInput.setOnFocusChangeListener(null);
    }
}
