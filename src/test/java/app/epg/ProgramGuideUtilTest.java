/*
 * Gives ProgramGuideUtil.mergeSchedules an unsorted list of one channel's programmes. It checks
 * that the row comes back ordered by start, with empty and shadowed programmes dropped, overlaps
 * trimmed and a short gap absorbed. A second test checks the time-to-pixel conversions against the
 * width-per-hour scale. ProgramGuideUtil.INSTANCE is a single shared object, so a scale set in one
 * test stays set for code run later in the same JVM.
 */
package app.epg;

import static org.junit.Assert.assertEquals;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EPG grid: a channel's programmes become one row without overlaps or slivers, sized by time. */
@RunWith(RobolectricTestRunner.class)
public class ProgramGuideUtilTest {
    /**
     * Programmes are given in minutes and printed back in minutes, so this converts both ways.
     */
    private static final long MIN = 60_000L;

    /**
     * Current and original times are set equal. Every other field is a fixed value that is the
     * same for each programme.
     */
    private static ProgramGuideSchedule programme(long id, long startMin, long endMin) {
        return new ProgramGuideSchedule(id, startMin * MIN, endMin * MIN, new OriginalTimes(startMin * MIN, endMin * MIN),
                true, "p" + id, null, null, "http://h/live/u/p/1.ts", false, null, null);
    }

    /**
     * Renders the merged row as "id:start-end" in minutes, separated by spaces, so a whole row can
     * be compared as one string.
     */
    private static String row(List<ProgramGuideSchedule> schedules) {
        StringBuilder sb = new StringBuilder();
        for (ProgramGuideSchedule s : schedules) sb.append(s.getId()).append(':').append(s.getStartsAtMillis() / MIN).append('-').append(s.getEndsAtMillis() / MIN).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void overlapsAreTrimmedAndShortHolesAbsorbed() {
        ArrayList<ProgramGuideSchedule> input = new ArrayList<>(List.of(
                programme(4, 100, 160),   // overlaps 3: starts where 3 ends
                programme(1, 0, 30),
                programme(2, 33, 60),     // 3-minute hole after 1: 1 is stretched to 33
                programme(5, 0, 20),      // same start as 1, ends earlier: dropped
                programme(3, 60, 120),
                programme(6, 50, 50)));   // empty: dropped
        // Sorted by start, the expected row runs from 0 to 160 minutes with no gap and no overlap.
        // Only 1 and 4 change their times, and 5 and 6 are gone.
        assertEquals("1:0-33 2:33-60 3:60-120 4:120-160", row(ProgramGuideUtil.INSTANCE.mergeSchedules(input)));
    }

    @Test
    public void widthFollowsTheHourScale() {
        // At 300 px per hour, 90 minutes is 1.5 × 300 = 450 px. The span from minute 60 to minute
        // 90 is 30 minutes, so 0.5 × 300 = 150 px.
        ProgramGuideUtil.INSTANCE.setWidthPerHour(300);
        assertEquals(450, ProgramGuideUtil.INSTANCE.timeToWidth(90 * MIN));
        assertEquals(150, ProgramGuideUtil.INSTANCE.durationToWidth(60 * MIN, 90 * MIN));
        // With a scale of zero, even a 90-minute span maps to zero width.
        ProgramGuideUtil.INSTANCE.setWidthPerHour(0);
        assertEquals(0, ProgramGuideUtil.INSTANCE.durationToWidth(0, 90 * MIN));
    }
}
