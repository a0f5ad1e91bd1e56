package app.parental;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.epg.ParentalAccessCallback;

/**
 * One PIN dialog on screen while its PIN is checked in the background: the check's result
 * (ActionRunnable kind 8) reaches the dialog, its field and button, and the callback through it.
 * access is set when the dialog guards the group visibility screen, whose errors it handles.
 */
public final class ParentalDialogHolder {
    public final Activity activity;
    public final EditText errorView;
    public final AlertDialog dialog;
    public final Button button;
    public final ParentalDialogCallback callback;
    public final ParentalAccessCallback access;

    public ParentalDialogHolder(Activity activity, EditText errorView, AlertDialog dialog, Button button,
                                ParentalDialogCallback callback, ParentalAccessCallback access) {
        this.activity = activity;
        this.errorView = errorView;
        this.dialog = dialog;
        this.button = button;
        this.callback = callback;
        this.access = access;
    }
}
