/*
 * Resets the intro activity's field errors whenever the watched dialog is dismissed. In update
 * mode, and only while a connection menu fragment exists, it also calls reactivateQrListener.
 */
package app.intro;

import android.content.DialogInterface;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final AppIntroActivity activity;
    public final boolean isUpdateMode;

    public ActivityDismissListener(AppIntroActivity activity, boolean isUpdateMode) {
        this.activity = activity;
        this.isUpdateMode = isUpdateMode;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int i = AppIntroActivity.defaultFlag;
        AppIntroActivity activity = this.activity;
        // Field errors are reset on every dismissal, whatever the mode.
        activity.resetFieldErrors();

        if (isUpdateMode && activity.connectionMenuFragment != null) {
            activity.reactivateQrListener();
        }
    }
}
