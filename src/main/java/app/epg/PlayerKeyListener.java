/*
 * Key listener for VideoPlayerActivity with three behaviours chosen by kind. Kind 0 restarts the
 * controls hide timer on each key press and forwards every event to the activity's seek key
 * listener. Kind 1 closes the related panel on Back. Other kinds drive D-pad navigation of the
 * player controls unless a premium overlay or dialog is showing. Returning true consumes the key,
 * and false leaves it to the view system.
 */
package app.epg;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.ui.R;

import app.util.DebugLog;
import app.util.IptvUtils;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerKeyListener implements View.OnKeyListener {
    public final int kind;
    public final VideoPlayerActivity activity;

    public PlayerKeyListener(VideoPlayerActivity videoPlayerActivity, int i) {
        this.kind = i;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Action 0 is KeyEvent.ACTION_DOWN, so key releases are forwarded without touching
                // the timer.
                if (keyEvent.getAction() == 0) {
                    videoPlayerActivity.scheduleHideControls();
                }
                return videoPlayerActivity.seekKeyListener.onKey(view, i, keyEvent);
            case 1:
                // Key code 4 is KEYCODE_BACK. Back is consumed only while the panel is visible,
                // and otherwise it passes on.
                if (keyEvent.getAction() == 0 && i == 4 && videoPlayerActivity.relatedPanelVisible) {
                    Log.d("VideoPlayerActivity", "[KeyListener RV] KEYCODE_BACK détecté sur RecyclerView. Tentative fermeture panneau.");
                    videoPlayerActivity.hideRelatedPanel();
                    return true;
                }
                return false;
            default:
                // Only key-down events are handled here. Key-up events fall through to return
                // false.
                if (keyEvent.getAction() == 0) {
                    // While a premium overlay or dialog is shown, keys are left to it.
                    if (IptvUtils.isPremiumOverlayShown()) {
                        DebugLog.logWithCount(i, "PlayerView KeyListener: Overlay premium affiché, délégation (keyCode: ", ")", "VideoPlayerActivity");
                    } else if (IptvUtils.isPremiumDialogShown()) {
                        DebugLog.logWithCount(i, "PlayerView KeyListener: Dialogue premium affiché, délégation (keyCode: ", ")", "VideoPlayerActivity");
                    } else {
                        // Codes 19 to 23 are DPAD up, down, left, right and centre, and 66 is
                        // ENTER. Any other code is not consumed.
                        switch (i) {
                            case 19:
                                // exo_progress is the media3 UI seek bar id. Without it, Up is not
                                // consumed.
                                View progressView = videoPlayerActivity.playerView.findViewById(R.id.exo_progress);
                                if (progressView == null) {
                                    return false;
                                }
                                // Up from the seek bar hides the controls. Up from the
                                // aspect-ratio or audio button moves focus to the seek bar, and
                                // from anywhere else it is not consumed.
                                if (progressView.hasFocus()) {
                                    videoPlayerActivity.hideControls();
                                    return true;
                                }
                                if (!videoPlayerActivity.aspectRatioButton.hasFocus() && !videoPlayerActivity.audioButton.hasFocus()) {
                                    return false;
                                }
                                progressView.requestFocus();
                                videoPlayerActivity.scheduleHideControls();
                                return true;
                            case 20:
                                // Down first reveals hidden controls. Once they are visible, it
                                // moves focus to the aspect-ratio button unless that button
                                // already has it.
                                if (!videoPlayerActivity.controlsVisible) {
                                    videoPlayerActivity.showControls();
                                    return true;
                                }
                                View view2 = videoPlayerActivity.aspectRatioButton;
                                if (view2 != null && !view2.hasFocus()) {
                                    videoPlayerActivity.aspectRatioButton.requestFocus();
                                    videoPlayerActivity.scheduleHideControls();
                                    return true;
                                }
                                return false;
                            case 21:
                            case 22:
                                // Left and right are never consumed, so focus movement stays with
                                // the view system. They only extend the hide timer while the
                                // controls are shown.
                                if (videoPlayerActivity.controlsVisible) {
                                    videoPlayerActivity.scheduleHideControls();
                                    break;
                                }
                                break;
                            case 23:
                            case 66:
                                // Centre or Enter shows hidden controls and is consumed. With the
                                // controls visible, it passes through to the focused view.
                                if (!videoPlayerActivity.controlsVisible) {
                                    videoPlayerActivity.showControls();
                                    return true;
                                }
                                return false;
                        }
                    }
                }
                break;
        }
        return false;
    }
}
