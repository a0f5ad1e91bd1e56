package androidx.recyclerview.widget;

import java.util.List;

/**
 * What parsing an M3U playlist gives: the channel, film, series and episode buckets (app.util
 * ItemBucket), the lines that could not be used, and the number of entries parsed.
 */
public final class b_2 {
    /** Entries parsed. */
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;
    /** Lines that could not be used. */
    public final List f;

    public b_2(Object channels, Object films, Object series, Object episodes, List skipped, int total) {
        this.a = total;
        this.b = channels;
        this.c = films;
        this.d = series;
        this.e = episodes;
        this.f = skipped;
    }
}
