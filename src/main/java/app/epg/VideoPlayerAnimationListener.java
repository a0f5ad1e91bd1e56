/*
 * Animation callbacks for the TV player's overlays. The mode chooses which view appears when an
 * animation starts, and which view is hidden and which flag on VideoPlayerActivity_TV changes when
 * it ends. Mode 0 opens programInfoView and modes 1 and 4 close it; mode 2 opens infoOverlayView
 * and mode 3 closes it; mode 5 opens channelHistoryLayout and mode 6 closes it. Mode 7 closes
 * categoryPanelView and returns focus to playerView, and any other mode hides overlayView. Flags
 * are set only at the end, so they report a finished transition.
 */
package app.epg;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class VideoPlayerAnimationListener implements Animation.AnimationListener {
    /**
     * Fixed per listener, so each transition needs its own instance.
     */
    public final int mode;
    public final VideoPlayerActivity_TV tvActivity;

    public VideoPlayerAnimationListener(VideoPlayerActivity_TV tvActivity, int mode) {
        this.mode = mode;
        this.tvActivity = tvActivity;
    }

    private final void ignoreFirstCallback(Animation animation) {
    }

    private final void ignoreSecondCallback(Animation animation) {
    }

    private final void ignoreThirdCallback(Animation animation) {
    }

    private final void ignoreFourthCallback(Animation animation) {
    }

    private final void ignoreFifthCallback(Animation animation) {
    }

    private final void ignoreSixthCallback(Animation animation) {
    }

    private final void ignoreSeventhCallback(Animation animation) {
    }

    private final void ignoreEighthCallback(Animation animation) {
    }

    private final void ignoreNinthCallback(Animation animation) {
    }

    private final void ignoreTenthCallback(Animation animation) {
    }

    private final void ignoreEleventhCallback(Animation animation) {
    }

    private final void ignoreTwelfthCallback(Animation animation) {
    }

    private final void ignoreThirteenthCallback(Animation animation) {
    }

    private final void ignoreFourteenthCallback(Animation animation) {
    }

    private final void ignoreFifteenthCallback(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Hiding happens here, after the exit animation has run; setting GONE (8) at the start
        // would cut the animation off.
        switch (mode) {
            case 0:
                this.tvActivity.controlsVisible = true;
                return;
            case 1:
                {
                    VideoPlayerActivity_TV tv = this.tvActivity;
                    tv.programInfoView.setVisibility(8);
                    tv.controlsVisible = false;
                    return;
                }
            case 2:
                {
                    VideoPlayerActivity_TV tv = this.tvActivity;
                    tv.infoOverlayVisible = true;
                    // Once the overlay is in, the channel list scrolls to the current channel.
                    // SwitchRunnable 17 is then posted 50 ms later on channelRecyclerView, unless
                    // that view is null.
                    tv.scrollToSelectedChannel(true);
                    View view = tv.channelRecyclerView;
                    if (view != null) {
                        view.postDelayed(new SwitchRunnable(this, 17), 50L);
                    }
                    return;
                }
            case 3:
                {
                    VideoPlayerActivity_TV tv = this.tvActivity;
                    tv.infoOverlayView.setVisibility(8);
                    tv.infoOverlayVisible = false;
                    return;
                }
            case 4:
                {
                    VideoPlayerActivity_TV tv = this.tvActivity;
                    tv.programInfoView.setVisibility(8);
                    tv.controlsVisible = false;
                    TextView titleView = (TextView) tv.programInfoView.findViewById(R.id.programTitle);
                    if (titleView != null) {
                        // Clearing selection stops the title's marquee while the panel is hidden.
                        titleView.setSelected(false);
                    }
                    return;
                }
            case 5:
                {
                    VideoPlayerActivity_TV tv = this.tvActivity;
                    tv.fadeViewVisible = true;
                    // SwitchRunnable 18 is posted 100 ms later only when categoryListView has an
                    // adapter with at least one item. new Handler() binds to the calling thread's
                    // Looper, which is the UI thread for animation callbacks.
                    if (tv.categoryListView.getAdapter() != null && tv.categoryListView.getAdapter().getItemCount() > 0) {
                        new Handler().postDelayed(new SwitchRunnable(this, 18), 100L);
                    }
                    return;
                }
            case 6:
                {
                    VideoPlayerActivity_TV tv = this.tvActivity;
                    tv.channelHistoryLayout.setVisibility(8);
                    tv.fadeViewVisible = false;
                    return;
                }
            case 7:
                {
                    VideoPlayerActivity_TV tv = this.tvActivity;
                    View view = tv.categoryPanelView;
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    View playerView = tv.playerView;
                    if (playerView != null) {
                        // Focus returns to playerView after the panel is hidden, and isBuffering
                        // is reset.
                        playerView.requestFocus();
                    }
                    tv.isBuffering = false;
                    return;
                }
            default:
                {
                    // Any mode above 7 hides overlayView, if present.
                    View view = this.tvActivity.overlayView;
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    return;
                }
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        int mode = this.mode;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Views are made VISIBLE (0) before an enter animation runs so the animation can be seen.
        // Closing modes need nothing here.
        switch (mode) {
            case 0:
                this.tvActivity.programInfoView.setVisibility(0);
                return;
            case 1:
                return;
            case 2:
                this.tvActivity.infoOverlayView.setVisibility(0);
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                this.tvActivity.channelHistoryLayout.setVisibility(0);
                return;
            case 6:
                return;
            case 7:
                return;
            default:
        }
    }
}
