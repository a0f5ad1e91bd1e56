/*
 * Attaches work to a dialog at the moment it is shown, with the payload held in untyped fields
 * whose meaning depends on the action code. Action 0 reads them as a PreferencesFragment, a string
 * array, a RecyclerView and a string. Any other action reads them as two text fields, an activity
 * and a callback. The caller must pass objects of exactly those types in that order, or the casts
 * in onShow fail.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.exoplayer.analytics.PairCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.PreferencesFragment;

import androidx.appcompat.app.AlertDialog;
import app.listeners.DialogSubmitListener;

/**
 * The constructor's argument order differs from the field order: obj, view, obj2, obj3, then the
 * action code.
 */
public final class DialogShowListener3 implements DialogInterface.OnShowListener {
    public final int action;
    public final Object first;
    public final View view;
    public final Object second;
    public final Object third;

    public DialogShowListener3(Object obj, View view, Object obj2, Object obj3, int i) {
        this.action = i;
        this.first = obj;
        this.view = view;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.action) {
            case 0:
                PreferencesFragment preferencesFragment = (PreferencesFragment) this.first;
                String[] strArr = (String[]) this.second;
                View view = this.view;
                RecyclerView recyclerView = (RecyclerView) view;
                String str = (String) this.third;
                // The task is posted to the RecyclerView's queue, so it runs after onShow has
                // returned rather than during the dialog's show call.
                recyclerView.post(new ActivityLaunchTask(preferencesFragment, strArr, str, recyclerView));
                return;
            default:
                // The positive button only exists once the dialog is shown, which is why its
                // listener is set here; getButton(-1) is the positive button.
                AlertDialog appDialog = (AlertDialog) dialogInterface;
                Button positiveButton = appDialog.getButton(-1);
                PairCallback analytics = (PairCallback) this.third;
                // Setting the click listener directly on the button replaces AlertDialog's own
                // handler, so the dialog no longer closes by itself on a tap. DialogSubmitListener
                // also gets the dialog and both text fields.
                positiveButton.setOnClickListener(new DialogSubmitListener((EditText) this.first, (EditText) this.view, (FragmentActivity) this.second, positiveButton, analytics, appDialog));
                return;
        }
    }
}
