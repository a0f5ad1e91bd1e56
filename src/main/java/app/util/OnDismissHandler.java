/*
 * Dismiss listener that clears the shared premium dialog reference and then tells the callback the
 * dialog was closed. It does the same for every mode.
 */
package app.util;

import android.content.DialogInterface;

public final class OnDismissHandler implements DialogInterface.OnDismissListener {
    public final PremiumCallback callback;
    public final int mode;

    public OnDismissHandler(PremiumCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                // The reference is cleared before the callback runs, so the callback no longer
                // sees a dialog recorded.
                IptvUtils.premiumDialog = null;
                callback.onClose();
                return;
            default:
                IptvUtils.premiumDialog = null;
                callback.onClose();
                return;
        }
    }
}
