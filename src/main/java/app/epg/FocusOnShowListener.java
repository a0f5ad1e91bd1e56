/*
 * Moves focus to a given button when a dialog is shown, with the method chosen by kind. Kinds 0 to
 * 2 call requestFocus directly and need a non-null button. Kind 3 also makes the button focusable,
 * including in touch mode. Kinds 4 to 7 skip a null button. Any other kind posts a
 * FocusRequestTask to the button's queue.
 */
package app.epg;

import android.content.DialogInterface;
import android.widget.Button;

import app.util.FocusRequestTask;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Button button;

    public FocusOnShowListener(final Button button, final int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        final Button button = this.button;
        switch (this.kind) {
            case 0: {
                button.requestFocus();
                break;
            }
            case 1: {
                button.requestFocus();
                break;
            }
            case 2: {
                button.requestFocus();
                break;
            }
            case 3: {
                if (button != null) {
                    button.setFocusable(true);
                    // Without focusable-in-touch-mode, requestFocus does not take effect while the
                    // device is in touch mode.
                    button.setFocusableInTouchMode(true);
                    button.requestFocus();
                }
                break;
            }
            case 4: {
                if (button != null) {
                    button.requestFocus();
                }
                break;
            }
            case 5: {
                if (button != null) {
                    button.requestFocus();
                }
                break;
            }
            case 6: {
                if (button != null) {
                    button.requestFocus();
                }
                break;
            }
            case 7: {
                if (button != null) {
                    button.requestFocus();
                }
                break;
            }
            default: {
                // Request focus once the button has been laid out
                if (button != null) {
                    button.post(new FocusRequestTask(button, 6));
                }
                break;
            }
        }
    }
}
