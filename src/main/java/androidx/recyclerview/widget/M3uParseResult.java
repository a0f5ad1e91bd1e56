package androidx.recyclerview.widget;

import java.util.List;

/**
 * What parsing an M3U playlist gives: the channel, film, series and episode buckets (app.util
 * ItemBucket), the lines that could not be used, and the number of entries parsed.
 */
public final class M3uParseResult {
    /** Entries parsed. */
    public final int total;
    public final Object channels;
    public final Object films;
    public final Object series;
    public final Object episodes;
    /** Lines that could not be used. */
    public final List skipped;

    public M3uParseResult(Object channels, Object films, Object series, Object episodes, List skipped, int total) {
        this.total = total;
        this.channels = channels;
        this.films = films;
        this.series = series;
        this.episodes = episodes;
        this.skipped = skipped;
    }
}
