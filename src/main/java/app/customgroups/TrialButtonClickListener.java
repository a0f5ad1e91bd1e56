/*
 * Handles two buttons on the premium trial presentation screen, chosen by mode. Mode 0 advances
 * the trial pager until its last page; after that it checks trial eligibility and activates a free
 * trial through the view model's preferences. It reports the outcome through the purchaseStatus,
 * loadingState and trialStatus LiveData. Any other mode opens an exit confirmation dialog that
 * cannot be cancelled, with its buttons and key handling wired to helper listeners.
 */
package app.customgroups;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.haxapps.waveiptv.R;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.viewmodels.PremiumTrialViewModel;

import app.epg.ClickHandler;
import app.epg.DialogDismissListener;
import app.session.SubscriptionManager;
import app.util.DialogFocusListener;
import app.util.FocusKeyListener;

public final class TrialButtonClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers this instance runs.
    public final int mode;
    public final PremiumTrialPresentationActivity activity;

    public TrialButtonClickListener(PremiumTrialPresentationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PremiumTrialPresentationActivity premiumTrialPresentationActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i2 = premiumTrialPresentationActivity.currentPage;
                // Pages 0 and 1 only advance the pager; for example, currentPage 1 moves to page 2
                // and returns. The trial starts only when the current page is 2 or later.
                if (i2 < 2) {
                    premiumTrialPresentationActivity.pager.setCurrentItem(i2 + 1);
                    return;
                }
                // Eligibility is checked twice. Here, an ineligible user gets a long toast and the
                // screen closes; the view model's preferences are checked again below.
                SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(premiumTrialPresentationActivity);
                if (!subscriptionManager.isTrialEligible()) {
                    Toast.makeText(premiumTrialPresentationActivity, premiumTrialPresentationActivity.getString(R.string.trial_already_used_message), 1).show();
                    premiumTrialPresentationActivity.finish();
                    return;
                }
                PremiumTrialViewModel premiumTrialViewModel = premiumTrialPresentationActivity.viewModel;
                androidx.lifecycle.MutableLiveData singleLiveEvent = premiumTrialViewModel.purchaseStatus;
                SubscriptionManager subscriptionManager2 = premiumTrialViewModel.preferences;
                androidx.lifecycle.MutableLiveData singleLiveEvent2 = premiumTrialViewModel.loadingState;
                // loadingState is set to TRUE before any check and back to FALSE on every exit
                // path, including the catch.
                singleLiveEvent2.setValue(Boolean.TRUE);
                try {
                    if (!subscriptionManager2.isTrialEligible()) {
                        singleLiveEvent.setValue(premiumTrialViewModel.getApplication().getString(R.string.trial_already_used_message));
                        singleLiveEvent2.setValue(Boolean.FALSE);
                        return;
                    } else if (subscriptionManager2.isPremiumActive()) {
                        singleLiveEvent.setValue("Vous avez déjà un accès Premium actif.");
                        singleLiveEvent2.setValue(Boolean.FALSE);
                        return;
                    } else {
                        // Access is granted first, and then trialStatus TRUE signals success to
                        // observers.
                        subscriptionManager2.grantFreeAccess();
                        premiumTrialViewModel.trialStatus.setValue(Boolean.TRUE);
                        singleLiveEvent2.setValue(Boolean.FALSE);
                        return;
                    }
                } catch (Exception e) {
                    // Any exception is reported with its message appended; a failure with message
                    // "x" yields "Erreur lors de l'activation du test : x".
                    singleLiveEvent.setValue("Erreur lors de l'activation du test : " + e.getMessage());
                    singleLiveEvent2.setValue(Boolean.FALSE);
                    return;
                }
            default:
                int i3 = PremiumTrialPresentationActivity.INITIAL_STEP;
                AlertDialog.Builder compatDialogBuilder = new AlertDialog.Builder(premiumTrialPresentationActivity);
                View inflate = premiumTrialPresentationActivity.getLayoutInflater().inflate(R.layout.dialog_trial_exit_confirmation, null);
                compatDialogBuilder.setView(inflate);
                // Back and outside touches cannot dismiss the dialog, so the user must choose one
                // of its two buttons.
                compatDialogBuilder.setCancelable(false);
                AlertDialog create = compatDialogBuilder.create();
                // The window is checked for null before use. When present, it gets a transparent
                // background and flag 128, which keeps the screen on while the dialog is open.
                if (create.getWindow() != null) {
                    create.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    create.getWindow().addFlags(128);
                }
                Button button = (Button) inflate.findViewById(R.id.btnStay);
                Button button2 = (Button) inflate.findViewById(R.id.btnExit);
                // Stay only dismisses the dialog, while Exit gets a handler built with both the
                // activity and the dialog.
                button.setOnClickListener(new DialogDismissListener(create, 13));
                button2.setOnClickListener(new ClickHandler(premiumTrialPresentationActivity, create, 15));
                // The key listener and the show listener both receive the two buttons. The show
                // listener is set before show() so that it runs when the dialog appears.
                inflate.setOnKeyListener(new FocusKeyListener(create, button2, button, 1));
                create.setOnShowListener(new DialogFocusListener(inflate, button, button2, 1));
                create.show();
                return;
        }
    }
}
