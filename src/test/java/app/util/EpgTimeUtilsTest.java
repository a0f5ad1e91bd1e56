/*
 * Checks EpgTimeUtils.normalizeTimestamp. The input is trimmed. A 14-digit time with "Z" or
 * "+00:00" gets " +0000". A time with another offset is converted to UTC. A string with no offset,
 * or in another layout, comes back unchanged.
 */
package app.util;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XMLTV import: programme times are stored as "yyyyMMddHHmmss +0000". */
@RunWith(RobolectricTestRunner.class)
public class EpgTimeUtilsTest {

    @Test
    public void utcTimesGetTheOffsetAndOthersPassThrough() {
        assertEquals("20240101120000 +0000", EpgTimeUtils.normalizeTimestamp(" 20240101120000Z "));
        assertEquals("20240101120000 +0000", EpgTimeUtils.normalizeTimestamp("20240101120000 +00:00"));
        assertEquals("20240101120000", EpgTimeUtils.normalizeTimestamp("20240101120000"));
        assertEquals("2024-01-01 12:00", EpgTimeUtils.normalizeTimestamp("2024-01-01 12:00"));
    }

    @Test
    public void otherOffsetsAreConvertedToUtc() {
        // 14:00 at +0200 is 14 − 2 = 12:00 UTC, so the hour changes and the offset becomes +0000.
        assertEquals("20240101120000 +0000", EpgTimeUtils.normalizeTimestamp("20240101140000 +0200"));
    }
}
