/*
 * Round-trips a film and a series entity through an Intent written to and read back from a Parcel,
 * then checks that each set field comes back with the same value.
 */
package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Film and series details: the screens get the entity they were opened with (extras selected_film / selected_serie). */
@RunWith(RobolectricTestRunner.class)
public class EntityCreatorTest {

    @Test
    public void filmAndSeriesSurviveTheIntent() {
        // Each field gets a distinct value so that a field read into the wrong slot fails an
        // assertion; sizeBytes is deliberately left unset.
        FilmEntity film = new FilmEntity();
        film.streamId = 42;
        film.name = "Film";
        film.favorite = true;
        film.positionMs = 90_000;
        film.tmdbId = 603;
        film.country = "FR";
        SerieEntity serie = new SerieEntity();
        serie.seriesId = 7;
        serie.title = "Serie";
        serie.season = 3;
        serie.playlistId = 5L;
        serie.extraMeta = "meta";

        Intent sent = new Intent().putExtra("selected_film", (android.os.Parcelable) film).putExtra("selected_serie", (android.os.Parcelable) serie);
        Parcel parcel = Parcel.obtain();
        // Writing and re-reading the whole Intent forces the extras through real parcelling,
        // instead of getParcelableExtra returning the very objects that were put in.
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The received extras are still parcelled, and this class loader lets getParcelableExtra
        // find the entity classes when it unpacks them.
        received.setExtrasClassLoader(FilmEntity.class.getClassLoader());
        parcel.recycle();

        FilmEntity f = received.getParcelableExtra("selected_film");
        assertEquals(42, f.streamId);
        assertEquals("Film", f.name);
        assertTrue(f.favorite);
        assertEquals(90_000, f.positionMs);
        // sizeBytes was never set, so it must come back as null and not as zero.
        assertNull(f.sizeBytes);
        assertEquals(Integer.valueOf(603), f.tmdbId);
        assertEquals("FR", f.country);
        SerieEntity s = received.getParcelableExtra("selected_serie");
        assertEquals(7, s.seriesId);
        assertEquals("Serie", s.title);
        assertEquals(3, s.season);
        assertEquals(Long.valueOf(5), s.playlistId);
        assertEquals("meta", s.extraMeta);
    }
}
