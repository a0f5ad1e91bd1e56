/*
 * Runnable whose mode picks one of three jobs on a SeriesSummaryScrollView. Mode 0 clears
 * restartRunnable, then starts scrolling if the view is idle and has more lines than
 * scrollThresholdLines. Mode 1 starts scrolling unless the view is already scrolling. Other modes
 * set the fading edge length.
 */
package app.epg;

import com.albevo.wave_iptv.SeriesSummaryScrollView;

public final class SeriesScrollTask implements Runnable {
    public final int mode;
    public final SeriesSummaryScrollView scrollView;

    public SeriesScrollTask(SeriesSummaryScrollView scrollView, int mode) {
        this.mode = mode;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        SeriesSummaryScrollView view = this.scrollView;
        switch (mode) {
            case 0:
                view.restartRunnable = null;
                if (!view.scrolling && view.getLineCount() > view.scrollThresholdLines) {
                    view.startScrolling();
                }
                return;
            case 1:
                if (!view.scrolling) {
                    view.startScrolling();
                }
                return;
            default:
                {
                    int stateIdle = SeriesSummaryScrollView.STATE_IDLE;
                    // The fade is 70% of one line, truncated: a 40 px line height gives 28 px.
                    // Without a line height yet, 20 px is used.
                    if (view.getLineHeight() > 0) {
                        view.setFadingEdgeLength((int) (view.getLineHeight() * 0.7F));
                    } else {
                        view.setFadingEdgeLength(20);
                    }
                    return;
                }
        }
    }
}
