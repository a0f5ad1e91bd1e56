/*
 * Focus-change listener for the video player controls, with behaviour chosen by mode. Only gaining
 * focus does anything; losing focus is ignored in every mode. Mode 0 passes a string resource and
 * the activity to a helper. Mode 1 shows a toast for the autoplay toggle. Modes 2 to 8 and any
 * other value all call onControlFocusGained() on the activity.
 */
package app.epg;

import android.view.View;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoPlayerFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final VideoPlayerActivity activity;

    public VideoPlayerFocusListener(VideoPlayerActivity videoPlayerActivity, int i) {
        this.mode = i;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        VideoPlayerActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                if (z) {
                    androidx.recyclerview.widget.j.s(activity, R.string.toast_recommencer_la_lecture_depuis, activity, 0);
                }
                return;
            case 1:
                if (z) {
                    // The text names the action the toggle would take: while autoplay is enabled
                    // the toast offers to disable it, otherwise to enable it.
                    Toast.makeText(activity,
                            activity.autoplayEnabled ? activity.getString(R.string.toast_desactiver_lecture_automatique)
                            : activity.getString(R.string.toast_activer_lecture_automatique),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            // Modes 2 through 8 and the default branch are identical, so any mode above 1 behaves
            // the same.
            case 2:
                if (z) {
                    activity.onControlFocusGained();
                }
                return;
            case 3:
                if (z) {
                    activity.onControlFocusGained();
                }
                return;
            case 4:
                if (z) {
                    activity.onControlFocusGained();
                }
                return;
            case 5:
                if (z) {
                    activity.onControlFocusGained();
                }
                return;
            case 6:
                if (z) {
                    activity.onControlFocusGained();
                }
                return;
            case 7:
                if (z) {
                    activity.onControlFocusGained();
                }
                return;
            case 8:
                if (z) {
                    activity.onControlFocusGained();
                }
                return;
            default:
                if (z) {
                    activity.onControlFocusGained();
                }
                return;
        }
    }
}
