/*
 * Dialog button listener that dismisses the dialog on any click. The mode given at construction
 * picks a branch in onClick, but every branch, including any unknown mode, ends by dismissing the
 * dialog and returning.
 */
package app.util;

import android.content.DialogInterface;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * Picks the switch branch in onClick. Values outside 0 to 4 reach the default branch, which
     * only dismisses.
     */
    public final int mode;

    public DismissClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        switch (mode) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                int defaultFlag = AppIntroActivity.defaultFlag;
                dialogInterface.dismiss();
                return;
            case 2:
                dialogInterface.dismiss();
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            case 4:
                int STATE_IDLE = SubscriptionActivity.DEFAULT_VALUE;
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
