/*
 * Dialog cancel listener whose callback only reads a static constant from M3ULoadingActivity and
 * leaves all state unchanged.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.M3ULoadingActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
    // Cancelling the dialog triggers no action.
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int i = M3ULoadingActivity.INITIAL_VALUE;
    }
}
