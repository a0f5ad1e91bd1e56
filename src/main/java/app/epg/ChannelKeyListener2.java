/*
 * Handles key presses in the audio offset dialog. On a back-key press it immediately commits the
 * offset held in the first element of channelNumbers, cancels the delayed apply, refreshes the
 * display and closes the dialog. Any other key is left to the dialog.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import androidx.appcompat.app.AlertDialog;

public final class ChannelKeyListener2 implements DialogInterface.OnKeyListener {
    public final VideoPlayerActivity_TV activity;
    public final long[] channelNumbers;
    public final AlertDialog dialog;

    public ChannelKeyListener2(VideoPlayerActivity_TV activity, long[] channelNumbers, AlertDialog dialog) {
        this.activity = activity;
        this.channelNumbers = channelNumbers;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        final int CHANNEL_SWITCH_DELAY_SECONDS = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
        VideoPlayerActivity_TV activity = this.activity;
        activity.getClass();
        // Back key pressed: apply the pending offset immediately and close the dialog
        if (event.getAction() == 0 && keyCode == 4) {
            // The stored value is clamped by clampOffset before it is applied.
            activity.audioOffsetPendingMs = VideoPlayerActivity_TV.clampOffset(this.channelNumbers[0]);
            // Removing the delayed runnable and clearing the pending flag stops the same offset
            // from being applied a second time later.
            activity.audioOffsetHandler.removeCallbacks(activity.audioOffsetRunnable);
            activity.audioOffsetPending = false;
            activity.applyAudioOffset(activity.audioOffsetPendingMs);
            activity.refreshAudioOffsetDisplay();
            this.dialog.dismiss();
            return true;
        }
        // Returning false lets the dialog handle every other key itself.
        return false;
    }
}
