/*
 * Dialog key listener whose kind selects the trigger. Kind 0 dismisses the stored dialog when the
 * key is released, and kind 1 when it is pressed. Other kinds record the back key in a shared
 * one-element array and then dismiss the dialog.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

public final class KeyDismissListener implements DialogInterface.OnKeyListener {
    public final int kind;
    public final Object target;

    public KeyDismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consumed;
        switch(this.kind) {
            case 0:
                // Key code 4 with action 1 is the pair the default branch names KEYCODE_BACK and
                // ACTION_UP.
                if (keyCode == 4 && event.getAction() == 1) {
                    AlertDialog appDialog = (AlertDialog) this.target;
                    appDialog.dismiss();
                    consumed = true;
                } else {
                    consumed = false;
                }

                return consumed;
            case 1:
                // Action 0 makes this branch react to the key press rather than the release.
                if (event.getAction() == 0 && keyCode == 4) {
                    AlertDialog appDialog = (AlertDialog) this.target;
                    appDialog.dismiss();
                    consumed = true;
                } else {
                    consumed = false;
                }

                return consumed;
            default:
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    boolean[] flag = (boolean[]) this.target;
                    // Writing into the caller's array lets the code that built the listener see
                    // afterwards that back closed the dialog.
                    flag[0] = true;
                    dialog.dismiss();
                    return true;
                }
                return false;
        }
    }

}
