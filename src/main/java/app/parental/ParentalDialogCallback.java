package app.parental;

import android.widget.Button;
import app.epg.ActionRunnable;

/**
 * Told when the PIN typed in a parental dialog was accepted. dismiss closes the dialog (it clears
 * the PIN field's focus first); button is the dialog's confirm button.
 */
public interface ParentalDialogCallback {
    void onAccessGranted(ActionRunnable dismiss, Button button);
}
