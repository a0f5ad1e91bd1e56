/*
 * Gives a view initial focus when a dialog is shown. Kind 0 treats the view as a TextInputEditText
 * and any other kind treats it as a Switch.
 */
package app.epg;

import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class DialogFocusListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final TextView view;

    public DialogFocusListener(TextView textView, int i) {
        this.kind = i;
        this.view = textView;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                int i = M3ULoadingActivity.INITIAL_VALUE;
                ((TextInputEditText) this.view).requestFocus();
                break;
            default:
                int i2 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                ((Switch) this.view).requestFocus();
                break;
        }
    }
}
