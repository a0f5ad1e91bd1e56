/*
 * Sets the rename dialog's positive button once the dialog is shown, replacing the handler that
 * would close it unconditionally, so that an empty name leaves the dialog open with an error on
 * the field.
 */
package app.epg;

import android.content.DialogInterface;
import android.text.Editable;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GroupListFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The group rename dialog's show listener. Its positive button refuses an empty name, and
 * otherwise writes the new name off the main thread (FavoritesTask type 1, which reports back
 * through FragmentUpdateTask) and closes the dialog.
 */
public final class GroupRenameAction implements DialogInterface.OnShowListener {
    public final GroupListFragment fragment;
    public final TextInputEditText editText;
    public final String currentName;
    /**
     * Index into the fragment's groups, read only when the click changes the name.
     */
    public final int position;
    public final int mode;

    public GroupRenameAction(GroupListFragment fragment, TextInputEditText editText, String currentName, int position, int mode) {
        this.fragment = fragment;
        this.editText = editText;
        this.currentName = currentName;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            Editable text = this.editText.getText();
            // Trimming means a name of spaces counts as empty, and a null Editable falls into the
            // same error.
            String name = text != null ? text.toString().trim() : "";
            if (name.isEmpty()) {
                this.editText.setError(this.fragment.getString(R.string.error_nom_vide));
                return;
            }
            // An unchanged name skips the write but still closes the dialog.
            if (!name.equals(this.currentName)) {
                long groupId = this.fragment.groups.get(this.position).id;
                // shutdown lets the one queued rename run to completion, then the thread ends.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new FavoritesTask(this.fragment, groupId, name, this.position));
                executor.shutdown();
            }
            this.fragment.hideKeyboard(this.editText);
            dialog.dismiss();
        });
    }
}
