/*
 * Turns taps on the cloud sync screen into pairing requests. Mode 0 calls the backend function
 * createSyncPairingCode with the chosen sync options, and mode 1 sends a typed code to
 * confirmSyncPairing. Any other mode publishes an empty sign-in result. Both request paths read
 * the fragment's views and device details, and check that a Firebase user or a stored remote
 * access code exists. They then post a pending status to a view-model LiveData and leave the
 * outcome to the Task listeners.
 */
package app.cloudsync2;

import android.text.TextUtils;
import android.view.View;

import androidx.leanback.widget.CloudSyncError;
import androidx.lifecycle.MutableLiveData;

import app.util.DeviceInfo;

import app.cloudsync.CloudSyncRepository;
import app.cloudsync.SessionResponseMapper;

import app.background.CloudSyncResult;
import app.background.CloudSyncResultListener;
import app.background.CloudSyncStatus;
import app.background.ResultEmpty;

import com.google.firebase.auth.FirebaseUser;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

public final class CloudSyncClickHandler implements View.OnClickListener {
    /**
     * Fixed at construction: 0 creates a code, 1 confirms one, and any other value goes to the
     * sign-in-unavailable path.
     */
    public final int mode;
    public final CloudSyncFragment fragment;

    public CloudSyncClickHandler(CloudSyncFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                createPairingCode(v);
                break;
            case 1:
                confirmPairing(v);
                break;
            default:
                showSignInUnavailable();
                break;
        }
    }

    /**
     * Both early returns post status 4 with an error to syncState and make no network call.
     */
    private void createPairingCode(View view) {
        boolean includePlaylists = fragment.playlistsCheckBox.isChecked();
        boolean includeFavorites = fragment.favoritesCheckBox.isChecked();
        boolean includeProgress = fragment.progressCheckBox.isChecked();
        boolean includeHistory = fragment.historyCheckBox.isChecked();
        boolean includePreferences = fragment.preferencesCheckBox.isChecked();

        CloudSyncViewModel viewModel = fragment.viewModel;
        DeviceInfo cloudSyncRepository = fragment.cloudSyncRepository;
        MutableLiveData syncState = viewModel.syncState;
        if (cloudSyncRepository == null) {
            CloudSyncError error = CloudSyncError.unknown();
            syncState.setValue(new CloudSyncStatus(4, null, error));
            return;
        }

        FirebaseUser user = viewModel.firebaseAuth.getCurrentUser();
        // Either a signed-in Firebase user or a non-empty remote access code is enough; a null
        // preferences object counts as no code.
        boolean hasUserOrPin = user != null || (viewModel.preferences != null && !TextUtils.isEmpty(viewModel.preferences.getRemoteAccessCode()));
        if (!hasUserOrPin) {
            CloudSyncError error = new CloudSyncError(4);
            syncState.setValue(new CloudSyncStatus(4, null, error));
            return;
        }

        // Status 2 is posted before the call starts; CloudSyncObserver shows syncProgress only
        // while the raw status is 2.
        syncState.setValue(new CloudSyncStatus(2, null, null));
        CloudSyncRepository repository = viewModel.cloudSyncRepository;

        java.util.HashMap<String, Object> data = new java.util.HashMap<>();
        data.put("deviceId", (String) cloudSyncRepository.deviceId);
        // Shallow copy, so the sent map is a separate object from the device's properties map.
        data.put("deviceInfo", new java.util.HashMap<>((java.util.Map<String, Object>) cloudSyncRepository.properties));

        java.util.HashMap<String, Object> options = new java.util.HashMap<>();
        options.put("playlists", includePlaylists);
        options.put("favorites", includeFavorites);
        options.put("progress", includeProgress);
        options.put("history", includeHistory);
        options.put("preferences", includePreferences);
        data.put("options", options);

        // Runs once every field is in place, right before the map is sent.
        CloudSyncRepository.attachAuthContext(data);

        // The callable's result passes through SessionResponseMapper in mode 0 before the
        // listeners see it; success and failure use listener modes 2 and 3, where confirmPairing
        // uses 0 and 1.
        repository.functions
                .getHttpsCallable("createSyncPairingCode")
                .call(data)
                .continueWith(new SessionResponseMapper(repository, 0))
                .addOnSuccessListener(new CloudSyncResultListener(viewModel, 2))
                .addOnFailureListener(new CloudSyncResultListener(viewModel, 3));
    }

    /**
     * Checks run in order: an empty code first (error 1), then a null cloudSyncRepository, then no
     * user or code (error 4); each posts status 4 to backupState and returns.
     */
    private void confirmPairing(View view) {
        String typedCode = "";
        // getText() can be null; the code then stays empty and fails the first check.
        if (fragment.pairingCodeInput.getText() != null) {
            typedCode = fragment.pairingCodeInput.getText().toString();
        }

        CloudSyncViewModel viewModel = fragment.viewModel;
        DeviceInfo cloudSyncRepository = fragment.cloudSyncRepository;
        MutableLiveData backupState = viewModel.backupState;
        if (typedCode == null || typedCode.trim().isEmpty()) {
            CloudSyncError error = new CloudSyncError(1);
            backupState.setValue(new CloudSyncResult(4, null, error));
            return;
        }

        if (cloudSyncRepository == null) {
            CloudSyncError error = CloudSyncError.unknown();
            backupState.setValue(new CloudSyncResult(4, null, error));
            return;
        }

        FirebaseUser user = viewModel.firebaseAuth.getCurrentUser();
        boolean hasUserOrPin = user != null || (viewModel.preferences != null && !TextUtils.isEmpty(viewModel.preferences.getRemoteAccessCode()));
        if (!hasUserOrPin) {
            CloudSyncError error = new CloudSyncError(4);
            backupState.setValue(new CloudSyncResult(4, null, error));
            return;
        }

        // Trimmed and upper-cased with Locale.ROOT so the result does not depend on the device
        // language; for example " ab12x " becomes "AB12X".
        String normalizedCode = typedCode.trim().toUpperCase(java.util.Locale.ROOT);
        backupState.setValue(new CloudSyncResult(2, null, null));

        CloudSyncRepository repository = viewModel.cloudSyncRepository;

        java.util.HashMap<String, Object> data = new java.util.HashMap<>();
        data.put("code", normalizedCode);
        data.put("targetDeviceId", (String) cloudSyncRepository.deviceId);
        data.put("deviceInfo", new java.util.HashMap<>((java.util.Map<String, Object>) cloudSyncRepository.properties));

        CloudSyncRepository.attachAuthContext(data);

        // Same chain as createPairingCode, with SessionResponseMapper mode 1 and listener modes 0
        // and 1.
        repository.functions
                .getHttpsCallable("confirmSyncPairing")
                .call(data)
                .continueWith(new SessionResponseMapper(repository, 1))
                .addOnSuccessListener(new CloudSyncResultListener(viewModel, 0))
                .addOnFailureListener(new CloudSyncResultListener(viewModel, 1));
    }

    /**
     * Sets a new empty result on signInResult; a CloudSyncObserver in mode 0 answers any non-null
     * ResultEmpty by hiding the auth views and showing the content.
     */
    private void showSignInUnavailable() {
        CloudSyncViewModel viewModel = fragment.viewModel;
        // The message is resolved but not displayed.
        fragment.getString(R.string.cloud_sync_sign_in_unavailable);
        viewModel.signInResult.setValue(new ResultEmpty());
    }
}
