/*
 * Runs one of three UI tasks on the subscription activity, chosen by mode: focusing the code input
 * and raising the keyboard, collapsing the code input, or showing a dialog explaining that billing
 * is unavailable in development mode. Mode 2 is the task the subscription message observer posts
 * when a development-mode message arrives.
 */
package app.customgroups;

import androidx.appcompat.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import app.util.DismissClickListener;

public final class SubscriptionRunnable implements Runnable {
    // Selects which of the merged tasks this instance runs.
    public final int mode;
    public final SubscriptionActivity activity;

    public SubscriptionRunnable(SubscriptionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SubscriptionActivity subscriptionActivity = this.activity;
        switch (this.mode) {
            case 0:
                subscriptionActivity.fireCodeInput.requestFocus();
                subscriptionActivity.fireCodeInput.setCursorVisible(true);
                // Selecting all the text lets the next typed code replace the previous one.
                subscriptionActivity.fireCodeInput.selectAll();
                InputMethodManager inputMethodManager = (InputMethodManager) subscriptionActivity.getSystemService("input_method");
                // If showSoftInput reports that the keyboard was not shown, toggleSoftInput is
                // tried instead; a null manager skips both.
                if (inputMethodManager != null && 
                        !inputMethodManager.showSoftInput(subscriptionActivity.fireCodeInput, 0)) {
                    inputMethodManager.toggleSoftInput(0, 0);
                }
                // The input is marked active only after the focus and keyboard requests have been
                // made.
                subscriptionActivity.inputActive = true;
                return;
            case 1:
                int i = SubscriptionActivity.DEFAULT_VALUE;
                subscriptionActivity.collapseFireRedeemInput();
                return;
            default:
                int i2 = SubscriptionActivity.DEFAULT_VALUE;
                // Any exception while building or showing the dialog is swallowed, so the method
                // returns silently with no dialog.
                try {
                    // The message joins a resource string with fixed French guidance text, and the
                    // positive button uses a dismiss listener built with mode 4.
                    new AlertDialog.Builder(subscriptionActivity).setTitle(subscriptionActivity.getString(R.string.dialog_mode_developpement)).setMessage(subscriptionActivity.getString(R.string.dialog_le_service_google_play_billing_nest_pas_disponible) + "Solutions :\n• Tester sur un appareil réel avec Google Play Store\n• Utiliser un émulateur avec Google Play (pas Google APIs)\n• Le système de paiement fonctionnera sur les appareils de production").setPositiveButton("Compris", new DismissClickListener(4)).setIcon(android.R.drawable.ic_dialog_info).show();
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }
}
