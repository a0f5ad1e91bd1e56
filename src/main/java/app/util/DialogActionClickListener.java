/*
 * Click handler for the buttons of a premium prompt. Actions 0 and 1 record the prompt as shown,
 * while action 2 and any other value record it as dismissed. Every action then closes the dialog
 * through its callback.
 */
package app.util;

import android.view.View;

public final class DialogActionClickListener implements View.OnClickListener {
    public final int action;
    public final PremiumCallback dialog;

    public DialogActionClickListener(PremiumCallback dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                IptvUtils.markPromptShown();
                dialog.onClose();
                break;
            case 1:
                IptvUtils.markPromptShown();
                dialog.onClose();
                break;
            case 2:
                IptvUtils.markPromptDismissed();
                dialog.onClose();
                break;
            default:
                IptvUtils.markPromptDismissed();
                dialog.onClose();
                break;
        }
    }
}
