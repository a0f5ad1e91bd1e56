/*
 * Each time Firebase reports an auth change, republishes the sign-in state by building a sync
 * state from the current user, which is null when signed out, and setting it on the view model's
 * signInResult.
 */
package app.background;

import com.google.firebase.auth.FirebaseAuth;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

public final class CloudSyncAuthListener implements FirebaseAuth.AuthStateListener {
    public final CloudSyncViewModel viewModel;

    @Override
    public final void onAuthStateChanged(FirebaseAuth auth) {
        viewModel.signInResult.setValue(viewModel.buildSyncState(auth.getCurrentUser()));
    }

    public CloudSyncAuthListener(CloudSyncViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
