/*
 * Stops one of the activity's three KeyRepeatScroller helpers when its view loses focus: mode 0
 * picks categoryAdapter, mode 1 categoryFocusHelper, and any other mode epgFocusHelper. Gaining
 * focus does nothing, and a null scroller is skipped. The same three scrollers get first pick of
 * key events in TvKeyListener modes 4, 5 and its default.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TvFocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final VideoPlayerActivity_TV activity;

    public TvFocusChangeListener(VideoPlayerActivity_TV activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        VideoPlayerActivity_TV activity = this.activity;
        switch (this.mode) {
            case 0:
                if (!hasFocus) {
                    KeyRepeatScroller categoryAdapter = activity.categoryAdapter;
                    if (categoryAdapter != null) {
                        categoryAdapter.stop();
                    }
                }
                return;
            case 1:
                if (!hasFocus) {
                    KeyRepeatScroller keyRepeatScroller = activity.categoryFocusHelper;
                    if (keyRepeatScroller != null) {
                        keyRepeatScroller.stop();
                    }
                }
                return;
            default:
                if (!hasFocus) {
                    KeyRepeatScroller keyRepeatScroller = activity.epgFocusHelper;
                    if (keyRepeatScroller != null) {
                        keyRepeatScroller.stop();
                    }
                }
                return;
        }
    }
}
