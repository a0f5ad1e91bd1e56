package app.style;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.haxapps.waveiptv.R;

/**
 * The app's look for buttons in dialogs and settings lists: the action-button background (its
 * focused state readable on a TV) with white text.
 */
public final class ButtonStyler {
    private ButtonStyler() {
    }

    public static void style(Button button) {
        button.setBackgroundResource(R.drawable.action_button_background);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setFocusable(true);
    }

    public static void applyStyle(Button button) {
        style(button);
    }

    /**
     * Styles the dialog's buttons once it shows, then runs the caller's own show listener (may be
     * null).
     */
    public static void style(AlertDialog dialog, DialogInterface.OnShowListener onShow) {
        dialog.setOnShowListener(shown -> {
            int[] ids = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
            for (int id : ids) {
                Button button = dialog.getButton(id);
                if (button != null) {
                    style(button);
                }
            }
            if (onShow != null) {
                onShow.onShow(shown);
            }
        });
    }

    public static void setupDialog(AlertDialog dialog, DialogInterface.OnShowListener onShow) {
        style(dialog, onShow);
    }
}
