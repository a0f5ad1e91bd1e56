package app.epg;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import androidx.appcompat.app.AlertDialog;
import app.util.TextFieldUtil;

/**
 * Dismiss listener run when a dialog closes (hides the keyboard or resets dialog state).
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object owner;
    public final KeyEvent.Callback callback;

    public DismissListener(Object obj, KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.owner = obj;
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // kind decides how owner and callback are cast: 0 is ChannelVisibilityListFragment with
        // TextInputEditText, 1 is GroupListFragment with TextInputEditText, 2 is
        // VideoPlayerActivity_TV with AlertDialog, and any other value expects two EditTexts. A
        // mismatch throws ClassCastException at dismiss time.
        switch (kind) {
            case 0:
                ChannelVisibilityListFragment channelVisibilityListFragment = (ChannelVisibilityListFragment) this.owner;
                channelVisibilityListFragment.hideKeyboard((TextInputEditText) this.callback);
                channelVisibilityListFragment.resetHelp();
                return;
            case 1:
                ((GroupListFragment) this.owner).hideKeyboard((TextInputEditText) this.callback);
                return;
            case 2:
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) this.owner;
                // The field is cleared only if it still points to this dialog, so a newer dialog
                // opened before this dismiss stays referenced.
                if (videoPlayerActivity_TV.advancedOptionsDialog == ((AlertDialog) this.callback)) {
                    videoPlayerActivity_TV.advancedOptionsDialog = null;
                }
                if (videoPlayerActivity_TV.advancedTunnelingDirty) {
                    // The flag is cleared before the diagnostics dialog opens, so one change opens
                    // it once.
                    videoPlayerActivity_TV.advancedTunnelingDirty = false;
                    videoPlayerActivity_TV.showDiagnosticsDialog(videoPlayerActivity_TV.advancedFormatDirty);
                    return;
                }
                return;
            default:
                TextFieldUtil.hideKeyboard((EditText) this.owner);
                TextFieldUtil.hideKeyboard((EditText) this.callback);
                return;
        }
    }
}
