/*
 * Checks GroupVisibilityFilter2, built from a map of group id to saved visibility. A group with an
 * entry in the map is judged by that entry. A group without one is judged by its own visible flag,
 * and null is rejected.
 */
package app.epg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Map;

import org.junit.Test;

/** Browse films and series: a group's saved visibility decides, else the group's own flag. */
public class GroupVisibilityFilter2Test {

    private static GroupEntity group(long id, boolean visible) {
        GroupEntity g = new GroupEntity();
        g.setId(id);
        g.setVisible(visible);
        return g;
    }

    @Test
    public void savedVisibilityOverridesTheGroupFlag() {
        // Group 1 is flagged visible but saved as hidden, so it is refused. Group 2 is the
        // reverse. Groups 3 and 4 have no entry, so their flags decide.
        GroupVisibilityFilter2 filter = new GroupVisibilityFilter2(Map.of(1L, false, 2L, true));
        assertFalse(filter.test(group(1, true)));
        assertTrue(filter.test(group(2, false)));
        assertTrue(filter.test(group(3, true)));
        assertFalse(filter.test(group(4, false)));
        assertFalse(filter.test(null));
    }
}
