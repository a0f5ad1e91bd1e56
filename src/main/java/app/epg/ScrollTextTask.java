package app.epg;

import android.widget.TextView;

import com.albevo.wave_iptv.SeriesSummaryScrollView;

/**
 * Posted by SeriesSummaryScrollView.setText (kind 19) so that the line count is known: a summary
 * longer than the view's threshold is repeated and its scroll loop scheduled
 * (SeriesSummaryScrollView.prepareScrollText).
 */
public final class ScrollTextTask implements Runnable {
    public final SeriesSummaryScrollView view;
    public final TextView.BufferType type;
    public final int kind;

    public ScrollTextTask(SeriesSummaryScrollView view, TextView.BufferType type, int kind) {
        this.view = view;
        this.type = type;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SeriesSummaryScrollView.prepareScrollText(view, type);
    }
}
