/*
 * Routes Firebase task outcomes into the cloud-sync view model's LiveData, with mode choosing the
 * target. Success is handled for mode 0 (backupState) and mode 2 (syncState). Failure is handled
 * for mode 1 (backupState) and mode 3 (syncState). On either callback any other mode falls through
 * to the sign-in branch. Results are written with setValue, which LiveData requires on the main
 * thread.
 */
package app.background;

import androidx.leanback.widget.CloudSyncError;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import app.cloudsync.CloudSyncRepository;
import app.cloudsync.PairingRateInfo;
import app.cloudsync.SessionStatusResult;

public final class CloudSyncResultListener implements OnSuccessListener, OnFailureListener {
    public final CloudSyncViewModel viewModel;

    public final int mode;
    public CloudSyncResultListener(CloudSyncViewModel cloudSyncViewModel , int mode) {
        this.mode = mode;
        this.viewModel = cloudSyncViewModel;
    }

    @Override
    public void onFailure(Exception exc) {
        switch (mode) {
            case 1:
                MutableLiveData backupState = viewModel.backupState;
                CloudSyncRepository cloudSyncRepository = viewModel.cloudSyncRepository;
                cloudSyncRepository.getClass();
                // The exception is converted to a CloudSyncError and published as status 4 with no
                // payload.
                CloudSyncError error = CloudSyncRepository.toSyncResult(exc);
                backupState.setValue(new CloudSyncResult(4, null, error));
                return;
            case 3:
                MutableLiveData syncState = viewModel.syncState;
                CloudSyncRepository cloudSyncRepository2 = viewModel.cloudSyncRepository;
                cloudSyncRepository2.getClass();
                CloudSyncError syncError = CloudSyncRepository.toSyncResult(exc);
                // Same conversion as the backup failure, but into a CloudSyncStatus on syncState.
                syncState.setValue(new CloudSyncStatus(4, null, syncError));
                return;
            default:
                MutableLiveData signInResult = viewModel.signInResult;
                if (exc != null) {
                    exc.getMessage();
                }
                // A failed sign-in publishes an empty result; the exception's message is not
                // passed on.
                signInResult.setValue(new ResultEmpty());
                return;
        }
    }

    @Override
    public void onSuccess(Object obj) {
        switch (mode) {
            case 0:
                SessionStatusResult sessionStatusResult = (SessionStatusResult)obj;
                viewModel.backupState.setValue(new CloudSyncResult(3, sessionStatusResult, null));
                break;
            case 2:
                PairingRateInfo pairingRateInfo = (PairingRateInfo)obj;
                viewModel.syncState.setValue(new CloudSyncStatus(3, pairingRateInfo, null));
                break;
            default:
                // The AuthResult is cast, but the new state is built from the view model's current
                // Firebase user.
                AuthResult authResult = (AuthResult)obj;
                MutableLiveData signInResult = viewModel.signInResult;
                CloudSyncViewModel cloudSyncViewModel = viewModel;
                signInResult.setValue(cloudSyncViewModel.buildSyncState(cloudSyncViewModel.firebaseAuth.getCurrentUser()));
                return;
        }
    }


}
