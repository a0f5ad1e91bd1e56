package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.haxapps.waveiptv.R;

import app.epg.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 29 (#8): global search, scoped to the active playlist; its keyword kept; a film result opens its details. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActivityTest {

    private static FilmEntity film(int id, String name, long userId, long playlistId) {
        FilmEntity film = new FilmEntity();
        film.streamId = id;
        film.name = name;
        film.positionMs = userId; // owner columns, as an import writes them
        film.lengthMs = playlistId;
        film.posterUrl = "http://localhost/u/p/" + id + ".mp4";
        return film;
    }

    @Test
    public void typedTextFindsTheActivePlaylistsFilms() throws Exception {
        TestSession session = new TestSession("m3u", "http://localhost/list.m3u");
        TestSession.onBackground(() -> {
            PlaylistEntity other = new PlaylistEntity();
            other.setName("Autre");
            other.setType("m3u");
            other.setUserOwnerId(session.userId);
            long otherId = session.db().getPlaylistDao().insertPlaylist(other);
            session.db().getFilmDao().insertFilms(Arrays.asList(film(1, "Alpha", session.userId, session.playlistId),
                    film(2, "Bravo", session.userId, session.playlistId),
                    film(3, "Alphabet", session.userId, otherId))); // the user's other playlist
            return null;
        });
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        TestSession.idle(500);
        activity.searchView.setQuery("alph", true);
        TestSession.idle(2000);

        List<SearchResult> results = new ArrayList<>();
        for (Object item : activity.resultsAdapter.items) results.add((SearchResult) item);
        assertEquals(1, results.size());
        assertEquals("Alpha", results.get(0).title);
        // the card shows its picture with its title below it
        View card = activity.resultsRecyclerView.getLayoutManager().findViewByPosition(0);
        View poster = card.findViewById(R.id.ivSearchResultThumbnail);
        assertTrue(poster.getWidth() > 0 && card.findViewById(R.id.tvSearchResultTitle).getTop() >= poster.getBottom());
        assertTrue(activity.getSharedPreferences("IdPrefs", 0).getStringSet("search_keywords", null).contains("alph"));

        activity.resultsAdapter.handleItemClick(results.get(0));
        TestSession.idle(1000);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("filmId", -1));
    }
}
