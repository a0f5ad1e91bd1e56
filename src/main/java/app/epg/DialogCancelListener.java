/*
 * Lets one listener object act as a dialog cancel or dismiss callback, choosing its action by
 * kind. Kind 0 resets the profile screen's view model and any other kind runs an intro task.
 * Dismissal runs the same logic as cancellation.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import app.intro.AppIntroTask;

public final class DialogCancelListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public final int kind;

    public final Object owner;

    public DialogCancelListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /** As a dismiss listener (AppIntroActivity's reactivation dialog) it runs the same step. */
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        onCancel(dialogInterface);
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Object owner = this.owner;
        switch (this.kind) {
            // Kind 0 posts null to both the error message and the selected profile, so observers
            // of either see them cleared.
            case 0:
                ProfileSelectionViewModel myProfileViewModel = ((ProfileSelectionActivity) owner).viewModel;
                myProfileViewModel.errorMessage.postValue(null);
                myProfileViewModel.selectedProfile.postValue(null);
                return;
            // Any other kind casts the owner to AppIntroTask and runs it directly on the calling
            // thread.
            default:
                ((AppIntroTask) owner).run();
        }
    }
}
