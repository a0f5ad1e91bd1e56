/*
 * On a click, dismisses its dialog and then runs the wrapped AppIntroTask synchronously on the
 * clicking thread. Both kinds behave the same, and the clicked button index is ignored.
 */
package app.intro;

import android.content.DialogInterface;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
  public final AppIntroTask task;

  public ConfirmClickListener(AppIntroTask task, int i) {
    this.kind = i;
    this.task = task;
  }

  public final int kind;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (this.kind) {
      case 0: {
        AppIntroTask task = this.task;
        int i = AppIntroActivity.defaultFlag;
        // Dismissal comes first, so the task runs with the dialog already closed.
        dialog.dismiss();
        task.run();
        break;
      }
      default: {
        AppIntroTask task2 = this.task;
        int i2 = AppIntroActivity.defaultFlag;
        dialog.dismiss();
        task2.run();
        break;
      }
    }
  }
}
