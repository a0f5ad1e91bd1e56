/*
 * Calls the activity's resumeAfterDialog when a track dialog closes, unless handledFlags[0] is
 * already set. Every mode behaves the same way.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TrackDialogDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    /**
     * The one-element array is shared with other code, and it is read at dismiss time rather than
     * copied, so a write made after construction still counts.
     */
    public final boolean[] handledFlags;

    public TrackDialogDismissListener(VideoPlayerActivity_TV activity, boolean[] handledFlags, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.handledFlags = handledFlags;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (mode) {
            case 0:
                if (!handledFlags[0]) {
                    activity.resumeAfterDialog();
                }
                break;

            case 1:
                if (!handledFlags[0]) {
                    activity.resumeAfterDialog();
                }
                break;

            default:
                if (!handledFlags[0]) {
                    activity.resumeAfterDialog();
                }
                break;
        }
    }
}
