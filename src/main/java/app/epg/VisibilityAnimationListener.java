/*
 * Keeps two activity panels and their visibility flags in step with show and hide animations;
 * action picks the panel and direction. Actions 0 and 3 make the film info or related content
 * panel visible at start and set its flag at the end. Actions 1 and 2 hide film info, and any
 * other value hides related content, at the end.
 */
package app.epg;

import android.view.View;
import android.view.animation.Animation;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VisibilityAnimationListener implements Animation.AnimationListener {
    public final int action;
    public final VideoPlayerActivity activity;

    public VisibilityAnimationListener(VideoPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        switch (action) {
            case 0:
                if (activity.filmInfoPanel != null) {
                    activity.filmInfoPanel.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
            case 2:
                break;

            case 3:
                if (activity.relatedContentPanel != null) {
                    activity.relatedContentPanel.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (action) {
            case 0:
                activity.filmInfoVisible = true;
                break;

            case 1:
                // Unlike action 2, this branch has no null check, so filmInfoPanel must still
                // exist when the animation ends.
                activity.filmInfoPanel.setVisibility(View.GONE);
                activity.filmInfoVisible = false;
                break;

            case 2: {
                View view = activity.filmInfoPanel;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                activity.filmInfoVisible = false;
                break;
            }

            case 3:
                activity.relatedPanelVisible = true;
                // 150 ms after the related panel is shown, a SwitchRunnable built with this
                // listener and code 15 runs on activity.handler.
                activity.handler.postDelayed(new SwitchRunnable(this, 15), 150);
                break;

            default:
                if (activity.relatedContentPanel != null) {
                    activity.relatedContentPanel.setVisibility(View.GONE);
                }
                activity.relatedPanelVisible = false;
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
