/*
 * Handles the two buttons of an import dialog on M3ULoadingActivity and picks the action by the
 * kind passed to the constructor. Cancelling works only through a flag on the running
 * PlaylistLoadTask2.
 */
package app.epg;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AlertDialog;
import com.albevo.wave_iptv.M3ULoadingActivity;

/**
 * Kind 0 cancels the running import and closes the dialog; the other kind closes the dialog and
 * continues shortly after.
 */
public final class DialogClickListener2 implements View.OnClickListener {
    public final int kind;
    public final M3ULoadingActivity activity;
    public final AlertDialog dialog;

    public DialogClickListener2(M3ULoadingActivity m3ULoadingActivity, AlertDialog alertDialog, int i) {
        this.kind = i;
        this.activity = m3ULoadingActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                M3ULoadingActivity m3ULoadingActivity = this.activity;
                AppCompatDialog baseDialog = this.dialog;
                PlaylistLoadTask2 playlistLoadTask2 = m3ULoadingActivity.importTask;
                if (playlistLoadTask2 != null) {
                    // The task is only flagged here, not stopped. A null importTask means nothing
                    // is running, so only the dialog closes, which happens in both cases.
                    playlistLoadTask2.cancelled = true;
                }
                baseDialog.dismiss();
                break;
            default:
                int i = M3ULoadingActivity.INITIAL_VALUE;
                M3ULoadingActivity m3ULoadingActivity2 = this.activity;
                m3ULoadingActivity2.getClass();
                this.dialog.dismiss();
                // The dialog is dismissed first, and M3ULoadingRunnable kind 7 then runs on
                // uiHandler 300 ms later.
                m3ULoadingActivity2.uiHandler.postDelayed(new M3ULoadingRunnable(m3ULoadingActivity2, 7), 300L);
                break;
        }
    }
}
