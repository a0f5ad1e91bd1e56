/*
 * Dialog show listener that prepares a dialog for key navigation once the dialog is on screen. The
 * constructor stores a source, a view and an argument whose meaning depends on the type, and
 * onShow casts them back. Type 0 reads them as an AlertDialog, its RecyclerView and that list's
 * OptionListAdapter; any other type reads them as a root View and two Buttons. Focus is moved by
 * tasks posted to a view, so it happens on a later pass of the UI thread.
 */
package app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.DispatchRunnable2;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

public final class DialogFocusListener implements DialogInterface.OnShowListener {
    public final int type;
    /**
     * Typed as KeyEvent.Callback because both Dialog and View implement it, so one field can hold
     * the AlertDialog for type 0 or the root View otherwise.
     */
    public final KeyEvent.Callback callback;
    public final View view;
    public final Object argument;

    public DialogFocusListener(KeyEvent.Callback callback, View view, Object argument, int type) {
        this.type = type;
        this.callback = callback;
        this.view = view;
        this.argument = argument;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        Object argument = this.argument;
        View rvOptions = this.view;
        KeyEvent.Callback source = this.callback;
        // 0: option list dialog, otherwise the trial presentation buttons
        switch (this.type) {
            case 0:
                AlertDialog alertDialog = (AlertDialog) source;
                RecyclerView rvOptions1 = (RecyclerView) rvOptions;
                OptionListAdapter optionAdapter = (OptionListAdapter) argument;
                try {
                    if (alertDialog.getWindow() != null) {
                        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                        // Full-width, content-height window; with the transparent background only
                        // the dialog layout's own drawing shows.
                        alertDialog.getWindow().setLayout(dialogWidth, dialogHeight);

                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    // The list takes focus only when no row claims it, and touch-mode focusability
                    // lets a focus request succeed even after touch input.
                    rvOptions1.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    rvOptions1.setFocusable(true);
                    rvOptions1.setFocusableInTouchMode(true);
                    // Posted so it runs on a later pass of the UI thread, after the freshly shown
                    // dialog has had a chance to lay out its rows.
                    rvOptions1.post(new DispatchRunnable2(optionAdapter, rvOptions1, 14));
                } catch (Exception e) {
                }
                break;
            default:
                final int TASK = PremiumTrialPresentationActivity.INITIAL_STEP;
                View rootView = (View) source;
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                // Both Buttons are handed to a task that runs on a later pass of the UI thread,
                // after the root view has been made focusable.
                rootView.post(new TrialButtonFocusTask((Button) rvOptions, (Button) argument, 3));
                break;
        }
    }
}
