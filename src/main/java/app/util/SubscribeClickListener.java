/*
 * Button listener for the premium prompt. Mode 0 opens the subscription screen. Other modes open
 * the trial presentation when the user can still take a trial, and otherwise show the subscription
 * prompt.
 */
package app.util;

import android.content.Intent;
import android.view.View;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import app.session.SubscriptionManager;

public final class SubscribeClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final PremiumCallback callback;
    public final int mode;

    public SubscribeClickListener(BaseActivity activity, PremiumCallback callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.startActivity(new Intent(activity, SubscriptionActivity.class));
                // The new screen is started before the shared dialog is closed, and the callback
                // is told last.
                IptvUtils.dismissDialog();
                callback.onClose();
                return;
            default:
                // Trial eligibility is read from the subscription manager at click time, so it
                // reflects the current state.
                if (SubscriptionManager.getInstance(activity).isTrialEligible()) {
                    activity.startActivity(new Intent(activity, PremiumTrialPresentationActivity.class));
                    IptvUtils.dismissDialog();
                } else {
                    // With no trial available, the subscription prompt is shown before the dialog
                    // is closed.
                    IptvUtils.showSubscriptionPrompt(activity);
                    IptvUtils.dismissDialog();
                }
                callback.onClose();
                return;
        }
    }
}
