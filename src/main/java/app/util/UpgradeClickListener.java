/*
 * Click handler for an upgrade button. Modes 0 and 1 open the subscription screen. Any other mode
 * opens the trial presentation for a trial-eligible user and otherwise shows the subscription
 * prompt. Every path then records the prompt as shown and closes the dialog through its callback.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.session.SubscriptionManager;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

public final class UpgradeClickListener implements View.OnClickListener {
    public final Activity activity;
    public final PremiumCallback dialog;

    public final int mode;

    public UpgradeClickListener(Activity activity, PremiumCallback dialog, int mode) {
        this.activity = activity;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
            case 1:
                activity.startActivity(new Intent(activity, SubscriptionActivity.class));
                IptvUtils.markPromptShown();
                dialog.onClose();
                return;
            default:
                SubscriptionManager manager = SubscriptionManager.getInstance(activity);
                // Eligibility is checked when the click happens, not when the dialog was built.
                if (manager.isTrialEligible()) {
                    activity.startActivity(new Intent(activity, PremiumTrialPresentationActivity.class));
                    IptvUtils.markPromptShown();
                    dialog.onClose();
                    return;
                }

                IptvUtils.showSubscriptionPrompt(activity);
                IptvUtils.markPromptShown();
                dialog.onClose();
        }
    }
}
