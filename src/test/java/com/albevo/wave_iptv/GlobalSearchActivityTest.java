package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.haxapps.waveiptv.R;

import app.epg.SearchResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Global search, scoped to the active playlist; its keyword kept; a film result opens its details. */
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

    /** An Xtream film found by a search gets its details from the portal: its row shows the running time, its stored extension and group stay its own. */
    @Test
    public void aFilmResultsDetailsKeepItsExtensionAndGroup() throws Exception {
        try (LocalHost portal = new LocalHost().xtream()) {
            portal.bodies.put("/player_api.php?get_vod_info", "{\"info\":{\"plot\":\"Un film\",\"rating\":\"7\",\"genre\":\"Action\","
                    + "\"duration\":\"01:45:00\",\"releasedate\":\"2020-01-01\",\"cast\":\"A, B\",\"director\":\"D\"},\"movie_data\":{\"stream_id\":11,\"container_extension\":\"mkv\"}}");
            TestSession session = new TestSession("xtream", portal.url(""));
            session.context.getSharedPreferences("IdPrefs", 0).edit()
                    .putString("serverUrl", portal.url("")).putString("username", "u").putString("password", "p").commit();
            TestSession.onBackground(() -> {
                FilmEntity film = film(11, "Film One", session.userId, session.playlistId);
                film.duration = "mkv"; // the extension, as the import stores it
                film.genre = "Films FR"; // the group name
                session.db().getFilmDao().insertFilms(Arrays.asList(film));
                return null;
            });
            GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
            TestSession.idle(500);
            activity.searchView.setQuery("film", true);
            LocalHost.await(() -> activity.resultsAdapter.loadedKeys.contains("film_11"));

            View card = activity.resultsRecyclerView.getLayoutManager().findViewByPosition(0);
            assertEquals("01:45:00", ((TextView) card.findViewById(R.id.tvSearchResultDuration)).getText().toString());
            assertEquals(1, LocalHost.count(session.db(), "SELECT COUNT(*) FROM films WHERE id = 11 AND extension = 'mkv' AND groupe = 'Films FR'"));
        }
    }

    /** On a TV set to Paris, a channel result with no programme airing now names none as airing, as in UTC, not the one an hour later. */
    @Test
    public void aChannelResultOnATvSetToParisNamesNoProgrammeAiringWhenNoneAirs() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        long now = System.currentTimeMillis();
        SimpleDateFormat stored = new SimpleDateFormat("yyyyMMddHHmmss '+0000'", Locale.US); // as the XMLTV import stores times
        stored.setTimeZone(TimeZone.getTimeZone("UTC"));
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId) VALUES (1, ?, ?, 'France Info HD', 'http://127.0.0.1/live/u/p/1.ts', 'FrInfo.fr')",
                    new Object[]{session.userId, session.playlistId});
            db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'FrInfo.fr', 'Le debat', '', ?, ?)",
                    new Object[]{session.playlistId, stored.format(new Date(now + 1800000L)), stored.format(new Date(now + 9000000L))});
            return null;
        });
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
            TestSession.idle(500);
            activity.searchView.setQuery("france", true);
            TestSession.idle(2000);
            View card = activity.resultsRecyclerView.getLayoutManager().findViewByPosition(0);
            assertEquals(activity.getString(R.string.no_current_program), ((TextView) card.findViewById(R.id.tvCurrentProgramTitle)).getText().toString());
            // the row then looks up the programme airing at the device's time with its offset: none, not the one an hour later
            assertFalse(((TextView) card.findViewById(R.id.tvNextProgramTitle)).getText().toString().contains("Le debat"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** A channel among the favourites shows the filled star on its search result. */
    @Test
    public void aFavouriteChannelsResultShowsTheFilledStar() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        app.epg.FavoritesManager.instance = null; // no favourites cached by an earlier test
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream) VALUES (7, ?, ?, 'France Info HD', 'http://127.0.0.1/live/u/p/7.ts')",
                    new Object[]{session.userId, session.playlistId});
            db.execSQL("INSERT INTO chaine_favorites (userId, playlistId, chaineId) VALUES (?, ?, 7)", new Object[]{session.userId, session.playlistId});
            return null;
        });
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        TestSession.idle(500);
        activity.searchView.setQuery("france", true);
        int star = 0;
        for (int i = 0; i < 100 && star != R.drawable.ic_star_filled_yellow; i++) { // the lookup answers on the favourites' executor
            TestSession.idle(100);
            View card = activity.resultsRecyclerView.getLayoutManager().findViewByPosition(0);
            if (card != null) star = shadowOf(((ImageView) card.findViewById(R.id.ivFavoriteIcon)).getDrawable()).getCreatedFromResId();
        }
        assertEquals(R.drawable.ic_star_filled_yellow, star);
    }

    /** After two searches the keyword row shows "Effacer tout l'historique" and both keywords side by side; RIGHT from it reaches a keyword, OK there searches it again. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void recentKeywordsSideBySideSearchAgainWithTheRemote() throws Exception {
        new TestSession("m3u", "http://localhost/list.m3u");
        app.util.PrefsProvider.instance = null; // the keywords of a new install, not an earlier test's
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        TestSession.idle(500);
        activity.searchView.setQuery("horizon", true);
        TestSession.idle(1000);
        activity.searchView.setQuery("gardiens", true);
        TestSession.idle(1000);
        RecyclerView keywords = activity.keywordsRecyclerView;
        assertEquals(3, keywords.getChildCount()); // the three rows on screen, side by side
        assertTrue(keywords.getChildAt(2).getRight() <= keywords.getWidth());
        Remote.leaveTouchMode(activity); // a TV is never in touch mode
        keywords.getChildAt(0).requestFocus();
        View keyword = Remote.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(keywords.getChildAt(1), keyword);
        String word = ((TextView) keyword.findViewById(R.id.tvKeyword)).getText().toString();
        activity.searchView.setQuery("", false);
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(word, activity.searchView.getQuery().toString());
    }

    /** On a TV, a search that nothing matches shows the empty state with its message. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void aSearchWithNoMatchSaysSo() throws Exception {
        TestSession session = new TestSession("m3u", "http://localhost/list.m3u");
        TestSession.onBackground(() -> {
            session.db().getFilmDao().insertFilms(Arrays.asList(film(1, "Alpha", session.userId, session.playlistId)));
            return null;
        });
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        TestSession.idle(500);
        activity.searchView.setQuery("expedition", true);
        TestSession.idle(2000);

        assertTrue(activity.emptyStateContainer.isShown());
        assertEquals(activity.getString(R.string.no_results_found), activity.emptyMessageView.getText().toString());
    }

    /** A result's details still queued when the next search's first page replaces the rows: the queue moves on without a crash. */
    @Test
    public void detailsQueuedForAResultTheNextSearchReplacedAreSkipped() throws Exception {
        new TestSession("m3u", "http://localhost/list.m3u");
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        TestSession.idle(500);
        app.epg.EpgLoader results = activity.resultsAdapter;
        results.processing = true; // a result's details are being fetched
        results.activeRequests = 1;
        results.enqueueMetadata("film_7"); // another result's details wait their turn
        results.setItems(new ArrayList<>()); // the next search's first page, as ActivityCallback sets it: without that result
        results.scheduleRetry(); // the fetch ends, the queue moves on
        TestSession.idle(500);

        assertTrue(results.pendingQueue.isEmpty());
        assertFalse(results.processing);
    }

    /** A programme result that came without its programme still shows its title, as the other results without one do. */
    @Test
    public void aProgrammeResultWithoutItsProgrammeShowsItsTitle() throws Exception {
        new TestSession("m3u", "http://localhost/list.m3u");
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        TestSession.idle(500);
        SearchResult programme = new SearchResult();
        programme.id = "7";
        programme.title = "Le journal";
        programme.type = "program";
        app.epg.EpgLoader results = activity.resultsAdapter;
        results.setItems(new ArrayList<>(List.of(programme)));
        app.epg.ContentViewHolder2 row = (app.epg.ContentViewHolder2) results.onCreateViewHolder(activity.resultsRecyclerView, results.getItemViewType(0));
        results.bindItem(row, 0);

        assertEquals("Le journal", row.titleText.getText().toString());
    }
}
