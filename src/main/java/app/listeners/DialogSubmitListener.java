package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.exoplayer.analytics.PairCallback;

import com.haxapps.waveiptv.R;

/**
 * The create-PIN dialog's positive button (DialogShowListener3 wires it once the dialog shows): a
 * code typed the same in both fields goes to the callback (PairCallback kind 22 saves it) and the dialog
 * closes; otherwise the confirmation field shows why and the dialog stays open.
 */
public final class DialogSubmitListener implements View.OnClickListener {
    public final EditText pinField;
    public final EditText confirmField;
    public final FragmentActivity activity;
    public final Button button;
    public final PairCallback callback;
    public final AlertDialog dialog;

    public DialogSubmitListener(EditText pinField, EditText confirmField, FragmentActivity activity, Button button, PairCallback callback, AlertDialog dialog) {
        this.pinField = pinField;
        this.confirmField = confirmField;
        this.activity = activity;
        this.button = button;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String pin = pinField.getText().toString().trim();
        String confirm = confirmField.getText().toString().trim();
        if (!pin.equals(confirm)) {
            confirmField.setError(activity.getString(R.string.error_pin_incorrect));
            confirmField.requestFocus();
            return;
        }
        // One submission: the button stays off while the code is saved.
        button.setEnabled(false);
        callback.accept(pin);
        dialog.dismiss();
    }
}
