/*
 * Click handler that records a dialog choice and closes the dialog. The caller passes a boolean
 * array that it also keeps, and a click sets its first element to true. Code holding the array can
 * therefore read the result after the dialog is gone.
 */
package app.epg;

import android.app.Dialog;
import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class DismissClickListener2 implements View.OnClickListener {
    public final int variant;
    public final boolean[] flags;
    public final Dialog dialog;

    public DismissClickListener2(boolean[] zArr, Dialog dialog, int i) {
        this.variant = i;
        this.flags = zArr;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.variant;
        Dialog dialog = this.dialog;
        boolean[] zArr2 = this.flags;
        // Every variant does the same thing, so the variant number does not change the result;
        // flags needs at least one element.
        switch (i) {
            case 0:
                int i2 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                zArr2[0] = true;
                dialog.dismiss();
                break;
            case 1:
                int i3 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                zArr2[0] = true;
                dialog.dismiss();
                break;
            default:
                int i4 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                zArr2[0] = true;
                dialog.dismiss();
                break;
        }
    }
}
