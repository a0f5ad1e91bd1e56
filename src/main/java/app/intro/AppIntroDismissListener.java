/*
 * Reacts to the dismissal of intro dialogs, with the kind choosing what happens. Kind 0 calls
 * reactivateQrListener. Kind 1 clears the activity's firstUserSetupDialog reference. Any other
 * kind makes the content view focusable again.
 */
package app.intro;

import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class AppIntroDismissListener implements DialogInterface.OnDismissListener {
  public AppIntroDismissListener(AppIntroActivity activity, int i) {
    this.kind = i;
    this.activity = activity;
  }

  public final AppIntroActivity activity;
  public final int kind;

  @Override
  public final void onDismiss(DialogInterface dialog) {
    switch (this.kind) {
      case 0: {
        AppIntroActivity activity = this.activity;
        int i = AppIntroActivity.defaultFlag;
        activity.reactivateQrListener();
        break;
      }
      case 1: {
        // Only the stored dialog reference is cleared here; the QR listener and focus are left as
        // they are.
        activity.firstUserSetupDialog = null;
        break;
      }
      default: {
        AppIntroActivity activity = this.activity;
        int i = AppIntroActivity.defaultFlag;
        View v = activity.findViewById(android.R.id.content);
        if (v != null) {
          AppIntroActivity.setFocusableRecursive((View) v, true);
        }
      }
    }
  }
}
