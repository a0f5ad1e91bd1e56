/*
 * Reacts to the player control bar being shown or hidden. On the phone player it simply forwards
 * the change to showControls or hideControls. On the TV player it shows or hides three overlay
 * texts, refreshes or hides the loading view, and each time the controls appear it rewires D-pad
 * focus links between the live, fast-forward, play/pause, EPG and settings buttons. The focus
 * order depends on which of those buttons are visible and enabled at that moment, so it is
 * recomputed on every show.
 */
package app.epg;

import app.util.DebugLog;

import android.util.Log;
import android.view.View;

import androidx.media3.ui.PlayerControlView;


import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PlayerVisibilityListener implements PlayerControlView.VisibilityListener {
    public final int kind;
    /**
     * Must be a VideoPlayerActivity for kind 0 and a VideoPlayerActivity_TV for any other kind, or
     * the cast below fails.
     */
    public final BaseActivity activity;

    public PlayerVisibilityListener(BaseActivity baseActivity, int kind) {
        this.kind = kind;
        this.activity = baseActivity;
    }

    @Override // androidx.media3.ui.PlayerControlView.VisibilityListener
    public final void onVisibilityChange(int visibility) {
        BaseActivity baseActivity = activity;
        switch (kind) {
            case 0:
                String[] labels = VideoPlayerActivity.FORCED_KEYWORDS;
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) baseActivity;
                // 0 is View.VISIBLE; every other visibility value counts as hidden.
                if (visibility == 0) {
                    videoPlayerActivity.showControls();
                } else {
                    videoPlayerActivity.hideControls();
                }
                return;
            default:
                int delaySeconds = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                VideoPlayerActivity_TV tvActivity = (VideoPlayerActivity_TV) baseActivity;
                tvActivity.getClass();
                boolean visible = visibility == 0;
                View view = tvActivity.channelNameView2;
                if (view != null) {
                    // Each overlay text becomes VISIBLE (0) or GONE (8) together with the
                    // controls; a missing view is skipped.
                    view.setVisibility(visible ? 0 : 8);
                }
                View view2 = tvActivity.bufferText;
                if (view2 != null) {
                    view2.setVisibility(visible ? 0 : 8);
                }
                View view3 = tvActivity.elapsedText;
                if (view3 != null) {
                    view3.setVisibility(visible ? 0 : 8);
                }
                if (visible) {
                    tvActivity.onControlsShown();
                    // The loading view is only refreshed if it is already showing; on hide it is
                    // removed outright.
                    if (tvActivity.loadingView != null && tvActivity.loadingView.getVisibility() == 0) {
                        tvActivity.loadingView.refresh();
                    }
                } else {
                    tvActivity.hideLoadingView();
                }
                if (visibility == 0) {
                    tvActivity.updateReplayButtonVisibility();
                    tvActivity.updateControlButtons();
                    View epgButton = tvActivity.playerView != null ? tvActivity.playerView.findViewById(R.id.btnEPG) : null;
                    // Focus rewiring needs the EPG button; without it only the EPG-to-settings
                    // link below is attempted.
                    if (epgButton != null) {
                        View btnLive = tvActivity.playerView != null ? tvActivity.playerView.findViewById(R.id.btn_live) : null;
                        View btnFfwd = tvActivity.playerView != null ? tvActivity.playerView.findViewById(R.id.exo_ffwd) : null;
                        View btnPlayPause = tvActivity.playerView != null ? tvActivity.playerView.findViewById(R.id.exo_play_pause) : null;

                        // Links are reset to a base state first, so a link set on an earlier show
                        // does not stay behind once a button's state changes.
                        if (btnLive != null) {
                            btnLive.setNextFocusRightId(R.id.btnEPG);
                        }
                        if (btnFfwd != null) {
                            // -1 is View.NO_ID, which clears any explicit right neighbor of
                            // fast-forward until it is chosen below.
                            btnFfwd.setNextFocusRightId(-1);
                        }
                        if (btnPlayPause != null) {
                            btnPlayPause.setNextFocusRightId(R.id.exo_ffwd);
                        }

                        // Candidates are tried in priority order live, fast-forward, play/pause;
                        // only a visible, focusable, enabled one qualifies. For example, with live
                        // hidden and fast-forward enabled, EPG's left goes to fast-forward and
                        // fast-forward's right goes to EPG.
                        View leftTarget = null;
                        if (btnLive != null && btnLive.getVisibility() == View.VISIBLE && btnLive.isFocusable() && btnLive.isEnabled()) {
                            leftTarget = btnLive;
                            Log.d("VideoPlayerActivity_TV", "EPG navigation: Using btn_live as left target");
                        } else if (btnFfwd != null && btnFfwd.isFocusable() && btnFfwd.isEnabled() && btnFfwd.getVisibility() == View.VISIBLE) {
                            btnFfwd.setNextFocusRightId(R.id.btnEPG);
                            leftTarget = btnFfwd;
                            Log.d("VideoPlayerActivity_TV", "EPG navigation: Using exo_ffwd as left target");
                        } else if (btnPlayPause != null && btnPlayPause.isFocusable() && btnPlayPause.isEnabled() && btnPlayPause.getVisibility() == View.VISIBLE) {
                            btnPlayPause.setNextFocusRightId(R.id.btnEPG);
                            leftTarget = btnPlayPause;
                            Log.d("VideoPlayerActivity_TV", "EPG navigation: Using exo_play_pause as left target (fallback)");
                        }

                        // If no candidate qualifies, EPG keeps whatever left link it had before.
                        if (leftTarget != null) {
                            epgButton.setNextFocusLeftId(leftTarget.getId());
                        }

                        DebugLog.appendAndLog(new StringBuilder("EPG button navigation updated - left target: "), leftTarget != null ? ("ID_" + leftTarget.getId()) : "none", "VideoPlayerActivity_TV");
                    }
                    // Link the EPG and settings buttons horizontally
                    View epgBtn = tvActivity.playerView.findViewById(R.id.btnEPG);
                    // This link is set after the block above so EPG's right neighbor is settings,
                    // and settings' left neighbor is EPG.
                    View settingsBtn = tvActivity.playerView.findViewById(R.id.btnSettings);
                    if (epgBtn != null && settingsBtn != null) {
                        epgBtn.setNextFocusRightId(R.id.btnSettings);
                        settingsBtn.setNextFocusLeftId(R.id.btnEPG);
                    }
                }
                return;
        }
    }
}
