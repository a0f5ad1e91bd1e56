/*
 * Sorts PlaylistAuthRequest rows with a PlaylistComparator that is given the active playlist's id.
 * The test checks that the active row comes first and the others follow by name, ignoring case.
 */
package app.epg;

import static org.junit.Assert.assertEquals;

import app.background.PlaylistAuthRequest;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Manage playlists: the active playlist heads the list, the others follow by name. */
public class PlaylistComparatorTest {

    private static PlaylistAuthRequest row(long id, String name) {
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setPlaylistId(id);
        playlist.setName(name);
        playlist.setType("m3u");
        // Only the wrapped playlist's id and name differ between rows, so they alone can decide
        // the order.
        return new PlaylistAuthRequest(playlist, null, false, "id", "m3u");
    }

    @Test
    public void activeFirstThenNameIgnoringCase() {
        List<PlaylistAuthRequest> rows = new ArrayList<>(List.of(row(1, "zeta"), row(2, "Beta"), row(3, "alpha"), row(4, "Omega")));
        // With id 4 active, "Omega" leads. A case-sensitive order of the rest would give "Beta"
        // before "alpha", since upper case sorts first, so the expected "alpha, Beta" shows that
        // case is ignored.
        rows.sort(new PlaylistComparator(4));
        List<String> names = new ArrayList<>();
        for (PlaylistAuthRequest r : rows) names.add(r.playlist.getName());
        assertEquals(List.of("Omega", "alpha", "Beta", "zeta"), names);
    }
}
