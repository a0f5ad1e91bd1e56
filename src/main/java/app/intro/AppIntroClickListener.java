/*
 * Handles clicks on buttons inside an intro AlertDialog, with the int kind choosing the action.
 * Kinds 0 and 1 dismiss the dialog and call reactivateQrListener. Kind 2 restores focusability of
 * the content view, then dismisses. Kind 3 also cancels a running load task first. Any other kind
 * dismisses and calls navigateToMain.
 */
package app.intro;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import androidx.appcompat.app.AlertDialog;

public final class AppIntroClickListener implements View.OnClickListener {
    public final int kind;
    public final AppIntroActivity activity;
    public final AlertDialog dialog;

    public AppIntroClickListener(AppIntroActivity activity, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                int i = AppIntroActivity.defaultFlag;
                AppIntroActivity activity = this.activity;
                this.dialog.dismiss();
                activity.reactivateQrListener();
                return;
            }
            case 1: {
                int i = AppIntroActivity.defaultFlag;
                AppIntroActivity activity = this.activity;
                this.dialog.dismiss();
                activity.reactivateQrListener();
                return;
            }
            case 2: {
                int i = AppIntroActivity.defaultFlag;
                View content = this.activity.findViewById(android.R.id.content);
                if (content != null) {
                    // Passes true to setFocusableRecursive for the content root; this is skipped
                    // when findViewById finds no content view.
                    AppIntroActivity.setFocusableRecursive(content, true);
                }
                this.dialog.dismiss();
                return;
            }
            case 3: {
                AppIntroActivity activity = this.activity;
                AlertDialog dialog = this.dialog;
                AsyncTask task = activity.loadTask;
                // Only a task that exists and is not already cancelled is stopped. cancel(true)
                // allows AsyncTask to interrupt its running thread, and the task's own cancelled
                // field is also set to true.
                if (task != null && !task.isCancelled()) {
                    Log.d("AppIntroActivity", "Stopping LoadM3UTask - user confirmed");
                    activity.loadTask.cancel(true);
                    activity.loadTask.cancelled = true;
                }
                // Focus is restored whether or not a task was cancelled, including when loadTask
                // is null.
                View content = activity.findViewById(android.R.id.content);
                if (content != null) {
                    AppIntroActivity.setFocusableRecursive(content, true);
                }
                dialog.dismiss();
                return;
            }
            default: {
                int i = AppIntroActivity.defaultFlag;
                AppIntroActivity activity = this.activity;
                Log.d("AppIntroActivity", "Dialog OK button clicked - dismissing and navigating");
                // The dialog is dismissed before navigateToMain is called.
                this.dialog.dismiss();
                activity.navigateToMain();
                return;
            }
        }
    }
}
