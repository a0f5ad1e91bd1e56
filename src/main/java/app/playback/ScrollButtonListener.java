/*
 * Moves a NestedScrollView on each click by the distance returned from
 * PlaybackDiagnostics.calculateMaxHeight, upward or downward depending on direction.
 */
package app.playback;

import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * Scrolls the given view when a scroll button is clicked.
 * direction = 0 → scroll up, any other value → scroll down.
 */
public final class ScrollButtonListener implements View.OnClickListener {
    public final int direction;
    public final PlaybackDiagnostics stats;
    public final NestedScrollView scrollView;

    public ScrollButtonListener(PlaybackDiagnostics stats, NestedScrollView scrollView, int direction) {
        this.direction = direction;
        this.stats = stats;
        this.scrollView = scrollView;
    }

    @Override
    public void onClick(View v) {
        // Direction is fixed at construction, so one listener instance always scrolls the same
        // way.
        switch (direction) {
            case 0:
                NestedScrollView scrollView = this.scrollView;
                // A null scroll view makes the click do nothing.
                if (scrollView != null) {
                    int height = PlaybackDiagnostics.calculateMaxHeight(scrollView);
                    // A negative dy scrolls toward the top; for a height of 400 this animates the
                    // view 400 pixels upward.
                    scrollView.smoothScrollBy(0, -height);
                }
                break;
            default:
                scrollView = this.scrollView;
                if (scrollView != null) {
                    int height2 = PlaybackDiagnostics.calculateMaxHeight(scrollView);
                    // A positive dy scrolls toward the bottom by the same computed distance.
                    scrollView.smoothScrollBy(0, height2);
                }
                break;
        }
    }
}
