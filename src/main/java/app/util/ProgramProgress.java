/*
 * Converts a programme's UTC start and end into local times, and reports how far the current clock
 * has got through it as a 0–100 percentage, plus whether it is airing now.
 */
package app.util;

import android.content.Context;

public final class ProgramProgress {

    public final long endMillis;
    public final long startMillis;
    public final boolean live;
    public final int progressPercent;

    public ProgramProgress(long start, int progress, long end, boolean live) {
        this.startMillis = start;
        this.endMillis = end;
        this.live = live;
        this.progressPercent = progress;
    }

    public static ProgramProgress of(Context context, long startUtc, long endUtc) {
        if (context == null) return null;
        // A null context, a non-positive start or an end not after start yields null instead of an
        // object.
        if (startUtc <= 0L || endUtc <= startUtc) return null;

        long start = IptvUtils.toLocalMillis(context, startUtc);
        long end = IptvUtils.toLocalMillis(context, endUtc);
        long now = System.currentTimeMillis();

        boolean live;
        // Start is inclusive and end exclusive, so at exactly the end time the programme is no
        // longer live.
        live = (now >= start && now < end);

        int progress;
        if (end > start) {
            // Clamping now into [start, end] pins the percentage: before start gives 0 and after
            // end gives 100. For example, start 1000, end 5000 and now 2000 give 1000*100/4000 =
            // 25.
            long clampedNow = Math.max(start, Math.min(now, end));
            progress = (int) ((clampedNow - start) * 100L / Math.max(1L, end - start));
        } else {
            progress = 0;
        }
        progress = Math.max(0, Math.min(100, progress));

        return new ProgramProgress(start, progress, end, live);
    }

    public final boolean hasDuration() {
        return endMillis > startMillis;
    }
}
