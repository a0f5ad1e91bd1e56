/*
 * Dismiss handler that does the same thing in every mode: unless the activity is finishing, it
 * asks it to schedule hiding the player controls, and any exception from that call is ignored.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoPlayerDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final VideoPlayerActivity activity;

    public VideoPlayerDismissListener(VideoPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            default: {
                try {
                    // Skipped while finishing, so no hide is scheduled on an activity that is
                    // being torn down.
                    if (!activity.isFinishing()) activity.scheduleHideControls();
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }

}
