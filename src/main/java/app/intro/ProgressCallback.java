package app.intro;

import app.playlist.update.ProgressListener;
import app.util.M3uParser;

import java.util.Locale;

/**
 * Hands M3U parse progress to an update's listener. Kind 1 is the parse step of a playlist update,
 * which owns the range from 5 to 12 percent.
 */
public final class ProgressCallback implements M3uParser.OnProgress {
    public final ProgressListener listener;
    public final int kind;

    public ProgressCallback(ProgressListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onProgress(int current, int total, int channelsFound, int moviesFound, int seriesFound) {
        // A total of zero or less is skipped so the division never divides by zero.
        if (total <= 0) {
            return;
        }
        int percent = 5 + Math.min(7, (current * 7) / total);
        listener.reportProgress(percent, String.format(Locale.getDefault(), "M3U %d/%d", current, total));
    }
}
