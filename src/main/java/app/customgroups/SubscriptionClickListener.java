/*
 * Routes clicks on the subscription screen to one of three activity actions, chosen by the mode
 * given at construction: redeeming the entered code, asking for confirmation before revoking the
 * device, or toggling and then collapsing the code input. The listener keeps only the activity
 * reference and the mode, and hands all the work to the activity and to the dialog helpers it
 * builds.
 */
package app.customgroups;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.viewmodels.SubscriptionViewModel;

import app.util.DialogClickHandler;
import app.util.DialogShowListener;

public final class SubscriptionClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers this instance runs.
    public final int mode;
    public final SubscriptionActivity activity;

    public SubscriptionClickListener(SubscriptionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionActivity subscriptionActivity = this.activity;
        // Mode 0 redeems and mode 1 confirms a revoke; every other value, not just 2, takes the
        // default branch.
        switch (this.mode) {
            case 0:
                int i = SubscriptionActivity.DEFAULT_VALUE;
                subscriptionActivity.redeemFireCode();
                return;
            case 1:
                SubscriptionViewModel subscriptionViewModel = subscriptionActivity.viewModel;
                // The revoke prompt appears only when the view model and revoke button exist and
                // the premium flag is not TRUE, so a null flag value still shows the dialog.
                if (subscriptionViewModel != null && subscriptionActivity.revokeButton != null && !Boolean.TRUE.equals(subscriptionViewModel.preferences.premiumFlag.getValue())) {
                    AlertDialog.Builder compatDialogBuilder = new AlertDialog.Builder(subscriptionActivity, R.style.AlertDialogTheme);
                    compatDialogBuilder.setTitle(R.string.fire_revoke_device_confirm_title);
                    compatDialogBuilder.setMessage(R.string.fire_revoke_device_confirm_message);
                    // The positive button hands off to a handler built with mode 6 on the
                    // activity, and the null negative listener means that button only closes the
                    // dialog.
                    Dialog create = compatDialogBuilder.setPositiveButton(R.string.fire_revoke_device_confirm_positive, new DialogClickHandler(subscriptionActivity, 6)).setNegativeButton(R.string.fire_revoke_device_confirm_negative, null).create();
                    // The show listener is attached before show() so that it fires when the dialog
                    // first appears.
                    create.setOnShowListener(new DialogShowListener(subscriptionActivity, create, 8));
                    create.show();
                    return;
                }
                return;
            default:
                int i2 = SubscriptionActivity.DEFAULT_VALUE;
                subscriptionActivity.toggleFireRedeemInput();
                subscriptionActivity.collapseFireRedeemInput();
                return;
        }
    }
}
