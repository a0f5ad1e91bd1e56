/*
 * Shows the cloud sync screen and wires its controls to a fragment-scoped CloudSyncViewModel.
 * onViewCreated first reads the device identity, then binds every control to a public field, then
 * creates the view model. It registers three CloudSyncObserver instances on the sign-in, sync and
 * backup live data, and three CloudSyncClickHandler instances on the generate, confirm and Google
 * sign-in buttons; each receives this fragment and a distinct index from 0 to 2. The Google
 * sign-in result path reports failure through showSignInError. getErrorMessage and getDeviceName
 * turn error kinds and raw device maps into display strings.
 */
package com.albevo.wave_iptv.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.leanback.widget.CloudSyncError;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.ViewModelProvider;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import app.cloudsync2.CloudSyncClickHandler;
import app.cloudsync2.CloudSyncObserver;
import app.cloudsync2.PairingCodeTimer;
import app.util.DeviceIdentityProvider;
import app.util.DeviceInfo;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;


import java.util.Map;

public class CloudSyncFragment extends Fragment {

    /**
     * Created in onViewCreated; it can still be null when a sign-in result arrives, which is why
     * the success callback checks it.
     */
    public CloudSyncViewModel viewModel;
    public DeviceInfo cloudSyncRepository;

    // Auth views
    public View authContainer;
    /**
     * All view fields are public and stay null until onViewCreated binds them.
     */
    public View contentContainer;
    public Button googleSignInButton;
    public TextView authErrorView;
    public ProgressBar authProgress;

    public CheckBox playlistsCheckBox;
    public CheckBox favoritesCheckBox;
    public CheckBox progressCheckBox;
    public CheckBox historyCheckBox;
    public CheckBox preferencesCheckBox;

    // Pairing code view
    public Button generateCodeButton;
    public Button confirmCodeButton;
    public EditText pairingCodeInput;
    public TextView generatedCodeView;
    public TextView codeCountdownView;
    public TextView rateLimitView;
    public View codeContainer;

    // Status views
    public TextView statusMessageView;
    public ProgressBar syncProgress;

    /**
     * Cancelled and set back to null in onDestroyView.
     */
    public PairingCodeTimer countdownTimer;

    /**
     * The Activity Result API requires registration before the fragment is created, which a
     * constructor call satisfies.
     */
    public CloudSyncFragment() {
        // Activity result registration; the returned launcher is not kept
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSignInResult);
    }

    /**
     * The Google sign-in screen's result: the account it returns is signed in through the view
     * model; a cancelled or failed sign-in shows the sign-in error.
     */
    private void onSignInResult(ActivityResult result) {
        // A result with no data intent has no account to read, so it is reported the same way as a
        // failed sign-in.
        if (result.getData() == null) {
            showSignInError();
            return;
        }
        // The account is read by an asynchronous task whose listeners run later, possibly before
        // onViewCreated has created the view model.
        GoogleSignIn.getSignedInAccountFromIntent(result.getData())
                .addOnSuccessListener(account -> {
                    if (viewModel != null) viewModel.signInWithGoogle(account);
                })
                .addOnFailureListener(e -> showSignInError());
    }

    /**
     * The null checks let this run even when no view has been bound, such as for a result
     * delivered before onViewCreated.
     */
    private void showSignInError() {
        if (authProgress != null) authProgress.setVisibility(View.GONE);
        if (authErrorView != null) {
            authErrorView.setText(R.string.cloud_sync_sign_in_unavailable);
            authErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_cloud_sync, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The provider is obtained with the application context rather than the fragment's own
        // context, and its device ID is kept in cloudSyncRepository.
        DeviceIdentityProvider deviceIdProvider = DeviceIdentityProvider.getInstance(requireContext().getApplicationContext());
        cloudSyncRepository = deviceIdProvider.getDeviceId();

        // Bind views
        authContainer = view.findViewById(R.id.authContainer);
        contentContainer = view.findViewById(R.id.contentContainer);
        authErrorView = view.findViewById(R.id.tvAuthError);
        authProgress = view.findViewById(R.id.progressAuth);
        googleSignInButton = view.findViewById(R.id.btnGoogleSignIn);
        playlistsCheckBox = view.findViewById(R.id.cbPlaylists);
        favoritesCheckBox = view.findViewById(R.id.cbFavorites);
        progressCheckBox = view.findViewById(R.id.cbProgress);
        historyCheckBox = view.findViewById(R.id.cbHistory);
        preferencesCheckBox = view.findViewById(R.id.cbPreferences);
        generateCodeButton = view.findViewById(R.id.btnGenerateCode);
        confirmCodeButton = view.findViewById(R.id.btnConfirmCode);
        pairingCodeInput = view.findViewById(R.id.etPairingCode);
        generatedCodeView = view.findViewById(R.id.tvGeneratedCode);
        codeCountdownView = view.findViewById(R.id.tvCodeCountdown);
        rateLimitView = view.findViewById(R.id.tvRateLimit);
        statusMessageView = view.findViewById(R.id.tvStatusMessage);
        codeContainer = view.findViewById(R.id.codeContainer);
        syncProgress = view.findViewById(R.id.progressSync);

        // Initialize ViewModel
        viewModel = new ViewModelProvider(this).get(CloudSyncViewModel.class);

        // Observe auth state
        viewModel.signInResult.observe(getViewLifecycleOwner(), new CloudSyncObserver(this, 0));

        // Observe sync state
        viewModel.syncState.observe(getViewLifecycleOwner(), new CloudSyncObserver(this, 1));

        // Observe backup state
        viewModel.backupState.observe(getViewLifecycleOwner(), new CloudSyncObserver(this, 2));

        // Generate code button
        generateCodeButton.setOnClickListener(new CloudSyncClickHandler(this, 0));

        // Confirm code button
        confirmCodeButton.setOnClickListener(new CloudSyncClickHandler(this, 1));

        // Google Sign-In button
        googleSignInButton.setOnClickListener(new CloudSyncClickHandler(this, 2));

        // Auth UI hidden, content shown directly
        authContainer.setVisibility(View.GONE);
        // These settings come after the observers are registered, but LiveData delivers values
        // only once the view lifecycle is started, so any observer update arrives after them.
        contentContainer.setVisibility(View.VISIBLE);
        googleSignInButton.setVisibility(View.GONE);
        authErrorView.setVisibility(View.GONE);
        authProgress.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled and dropped along with the view, so a later view starts with no
        // timer running.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * A null error and any kind outside 1 to 6 give the generic message. For example, kind 3
     * becomes case 2, the rate-limited message, and kind 0 becomes -1, which falls to the default.
     */
    public String getErrorMessage(@Nullable CloudSyncError error) {
        if (error == null) {
            return getString(R.string.cloud_sync_error_generic);
        }
        // error.kind holds the error kind; its ordinal selects the message
        switch (error.kind - 1) { // kinds are numbered from 1
            case 0:
                return getString(R.string.cloud_sync_error_invalid_code);
            case 1:
                return getString(R.string.cloud_sync_error_expired);
            case 2:
                return getString(R.string.cloud_sync_error_rate_limited);
            case 3:
                return getString(R.string.cloud_sync_error_permission);
            case 4:
                return getString(R.string.cloud_sync_error_not_premium);
            case 5:
                return getString(R.string.cloud_sync_error_network);
            default:
                return getString(R.string.cloud_sync_error_generic);
        }
    }

    /**
     * Picks a display name from a raw device map. A non-empty String under "deviceName" wins, then
     * a non-empty String under "model", otherwise the unknown-device string. For example, a map
     * with an empty deviceName and model "X" yields "X"; a value that is not a String is skipped
     * like a missing one.
     */
    public String getDeviceName(@Nullable Map deviceInfo) {
        if (deviceInfo == null || deviceInfo.isEmpty()) {
            return getString(R.string.cloud_sync_device_unknown);
        }
        Object deviceName = deviceInfo.get("deviceName");
        if (deviceName instanceof String && !((String) deviceName).isEmpty()) {
            return (String) deviceName;
        }
        Object model = deviceInfo.get("model");
        if (model instanceof String && !((String) model).isEmpty()) {
            return (String) model;
        }
        return getString(R.string.cloud_sync_device_unknown);
    }
}
