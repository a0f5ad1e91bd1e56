/*
 * Checks VersionNumber.parse and compareTo. Parts are compared as numbers, a leading "v" or "V" is
 * ignored, a missing trailing part counts as zero, and a letter suffix orders "b" after "a".
 */
package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App version check (settings, "App version"): the installed version against the published tag. */
@RunWith(RobolectricTestRunner.class)
public class VersionNumberTest {

    @Test
    public void publishedTagIsNewerByNumberNotByText() {
        VersionNumber installed = VersionNumber.parse("1.9.3");
        // Compared as text, "1.10.0" would sort before "1.9.3" because '1' precedes '9'. A numeric
        // comparison gives 10 > 9.
        VersionNumber tag = VersionNumber.parse("v1.10.0");
        assertTrue(tag.compareTo(installed) > 0);
        assertTrue(installed.compareTo(tag) < 0);
        assertEquals(0, VersionNumber.parse("V1.2").compareTo(VersionNumber.parse("1.2.0")));
        assertTrue(VersionNumber.parse("2.0.1b").compareTo(VersionNumber.parse("2.0.1a")) > 0);
    }
}
