/*
 * Observes two LiveData values on the trial screen, chosen by mode. A TRUE trial result shows a
 * long success toast and closes the screen, and any non-empty message is shown as a long toast.
 */
package app.customgroups;

import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

public final class TrialResultObserver implements androidx.lifecycle.Observer {
    // Selects which of the merged observers this instance runs.
    public final int mode;
    public final PremiumTrialPresentationActivity activity;

    public TrialResultObserver(PremiumTrialPresentationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        PremiumTrialPresentationActivity premiumTrialPresentationActivity = this.activity;
        switch (this.mode) {
            case 0:
                Boolean bool = (Boolean) obj;
                int i = PremiumTrialPresentationActivity.INITIAL_STEP;
                // FALSE leaves the screen open and shows no toast.
                if (!bool.booleanValue()) {
                    return;
                }
                Toast.makeText(premiumTrialPresentationActivity, premiumTrialPresentationActivity.getString(R.string.trial_activation_success), 1).show();
                premiumTrialPresentationActivity.finish();
                return;
            default:
                String str = (String) obj;
                int i2 = PremiumTrialPresentationActivity.INITIAL_STEP;
                // Null and empty messages show no toast.
                if (str == null || str.isEmpty()) {
                    return;
                }
                Toast.makeText(premiumTrialPresentationActivity, str, 1).show();
                return;
        }
    }
}
