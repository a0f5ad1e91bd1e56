package app.epg;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;

/**
 * Show listener of the channel rename dialog of the channel visibility list (LongClickHandler mode
 * 0). Once the dialog shows, its Rename button takes the typed name: an empty name keeps the dialog
 * open; otherwise the row gets the name at once, the custom name is stored on the fragment's
 * executor, and the dialog closes. A store that fails shows the list's error toast.
 */
public final class RenameConfirmListener implements DialogInterface.OnShowListener {
    public final ChannelVisibilityListFragment fragment;
    public final TextInputEditText editText;
    public final ChannelItem channel;
    public final int position;
    public final int kind;

    public RenameConfirmListener(ChannelVisibilityListFragment fragment, TextInputEditText editText, ChannelItem channel, int position, int kind) {
        this.fragment = fragment;
        this.editText = editText;
        this.channel = channel;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button rename = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (rename == null) return;
        rename.setOnClickListener(v -> {
            String name = editText != null && editText.getText() != null ? editText.getText().toString().trim() : "";
            if (name.isEmpty()) return;
            channel.name = name;
            channel.renamed = true;
            fragment.adapter.notifyItemChanged(position);
            fragment.executor.execute(() -> {
                try {
                    fragment.chaineTvDao.updateCustomName(name, fragment.sourceId, channel.id, fragment.playlistId);
                    fragment.notifyChannelMetadataChanged();
                } catch (Exception e) {
                    Log.e("ContentValues", "renameChannel error", e);
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(() ->
                                Toast.makeText(fragment.requireContext(), R.string.toast_channel_toggle_error, Toast.LENGTH_SHORT).show());
                    }
                }
            });
            dialog.dismiss();
        });
    }
}
