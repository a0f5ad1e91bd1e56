/*
 * Robolectric tests that the film details screen, opened with the intent the films grid sends,
 * plays from a saved position, toggles the film as a favourite, formats a day-first release date
 * and sends the trailer to the YouTube website. setUp gives each test a fresh session and film.
 * Tests may change the film before calling open, because open copies its fields into the intent at
 * that moment. The last test starts the loading screen, which must fetch the logo from a local
 * portal and then pass the film's data on to the details screen.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.haxapps.waveiptv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The film details screen as the grid opens it: play with resume, favourite, trailer. */
@RunWith(RobolectricTestRunner.class)
public class FilmDetailsActivityTest {
    /**
     * The session supplies the context, user and playlist ids and database; setUp rebuilds both
     * fields before each test, so changes a test makes do not carry over.
     */
    private TestSession session;
    private FilmEntity film;

    @Before
    public void setUp() throws Exception {
        session = new TestSession("m3u", "http://localhost/list.m3u");
        film = new FilmEntity();
        film.streamId = 42;
        film.name = "Le Film";
        film.posterUrl = "http://localhost/movie/u/p/42.mp4"; // the stream URL an import stores
        film.description = "Un film.";
    }

    /** The intent FilmsActivity's grid click builds (MultiModeRunnable). */
    private FilmDetailsActivity open() throws Exception {
        // The film travels whole as a Parcelable under "selected_film", with its stream id, user
        // id and playlist id as separate extras; the cast selects the Parcelable overload of
        // putExtra.
        Intent intent = new Intent(session.context, FilmDetailsActivity.class)
                .putExtra("selected_film", (android.os.Parcelable) film).putExtra("filmId", film.streamId)
                .putExtra("userId", session.userId).putExtra("playlistId", session.playlistId);
        // setup takes the activity through create, start and resume; the idle that follows lets
        // posted work finish before a test reads the views.
        FilmDetailsActivity activity = Robolectric.buildActivity(FilmDetailsActivity.class, intent).setup().get();
        TestSession.idle(500);
        return activity;
    }

    @Test
    public void playResumesTheSavedPosition() throws Exception {
        TestSession.onBackground(() -> {
            // Saved before the screen opens, so the screen can read it: 60_000 of 120_000 ms
            // watched must come back as start_position 60_000 with should_resume true.
            session.db().getFilmProgressDao().saveProgress(new FilmProgressEntity(session.userId, session.playlistId, 42, 60_000, 120_000, false));
            return null;
        });
        FilmDetailsActivity activity = open();
        activity.watchButton.performClick();
        TestSession.idle(500);
        // The click queues the player intent without launching it, so its extras can be checked
        // directly.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://localhost/movie/u/p/42.mp4", play.getStringExtra("videoUrl"));
        assertEquals(42, play.getIntExtra("filmId", -1));
        assertEquals(session.playlistId, play.getLongExtra("playlistId", -1));
        assertEquals(60_000, play.getLongExtra("start_position", -1));
        assertTrue(play.getBooleanExtra("should_resume", false));
    }

    @Test
    public void favouriteButtonAddsAndRemovesTheFilm() throws Exception {
        FilmDetailsActivity activity = open();
        activity.favoriteButton.performClick();
        TestSession.idle(500);
        // The first click must store a favourite for film 42 under this user and playlist, and the
        // second must remove it; the idle after each click lets the write land before the check.
        assertTrue(TestSession.onBackground(() -> session.db().getMovieFavoriteDao().isFavorite(42, session.userId, session.playlistId)));
        activity.favoriteButton.performClick();
        TestSession.idle(500);
        assertFalse(TestSession.onBackground(() -> session.db().getMovieFavoriteDao().isFavorite(42, session.userId, session.playlistId)));
    }

    /** A release date written day first, as some portals send it, shows as that day. */
    @Test
    public void releaseDateWrittenDayFirstShowsThatDay() throws Exception {
        film.subtitle = "15-01-2024"; // releasedate of get_vod_info
        FilmDetailsActivity activity = open();
        // The expected text uses the default locale's month name, so the check holds in any
        // locale: "15-01-2024" read day first is 15 January 2024, where month 0 of
        // GregorianCalendar is January.
        String day = new java.text.SimpleDateFormat("dd MMMM yyyy", java.util.Locale.getDefault()).format(new java.util.GregorianCalendar(2024, 0, 15).getTime());
        // The date view is filled after open returns, so the test waits for any text before
        // comparing.
        LocalHost.await(() -> activity.releaseDateView.getText().length() > 0);
        assertEquals(day, activity.releaseDateView.getText().toString());
    }

    /** No YouTube app here: the trailer opens on the web, by its id, or as a search for the title. */
    @Test
    public void trailerOpensYoutubeOnTheWeb() throws Exception {
        film.epgChannelId = "https://www.youtube.com/watch?v=abc123&t=5"; // youtube_trailer of get_vod_info
        FilmDetailsActivity activity = open();
        activity.trailerButton.performClick();
        // Only the v parameter, abc123, survives; the t=5 parameter is dropped and the scheme is
        // http.
        assertEquals("http://www.youtube.com/watch?v=abc123", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no trailer link, the screen is reopened to check the fallback: a web search for the
        // title followed by the localized search_trailer word, encoded by Uri.encode.
        film.epgChannelId = null;
        activity = open();
        activity.trailerButton.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://www.youtube.com/results?search_query="
                + android.net.Uri.encode("Le Film " + activity.getString(R.string.search_trailer)), search.getDataString());
    }

    /** The detail preloader (extras data, next_activity), with the IdPrefs an Xtream import writes: the film's data goes on once its logo is fetched from the portal. */
    @Test
    public void loadingActivityHandsTheFilmOnToTheNextActivity() throws Exception {
        try (LocalHost portal = new LocalHost().xtream()) {
            portal.bodies.put("/images/42.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"/>");
            // commit writes synchronously, so the portal address and credentials are in place
            // before LoadingActivity reads them.
            session.context.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE).edit()
                    .putString("serverUrl", portal.url("")).putString("username", "u").putString("password", "p").commit();
            Bundle data = new Bundle();
            data.putString("type", "movie");
            data.putInt("filmId", 42);
            data.putString("filmName", "Le Film");
            data.putString("logoUrl", portal.url("/images/42.svg"));
            Application app = (Application) session.context;
            shadowOf(app).checkActivities(true); // as on a device: an activity missing from the manifest can't be started
            app.startActivity(new Intent(app, LoadingActivity.class).putExtra("data", data)
                    .putExtra("next_activity", FilmDetailsActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Built from the intent the application queued, so the loading screen sees the same
            // data bundle and next_activity.
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            LocalHost.await(loading::isFinishing);
            Intent next = shadowOf(loading).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(FilmDetailsActivity.class.getName(), next.getComponent().getClassName());
            // The data bundle must reach the details screen unchanged.
            assertEquals(42, next.getBundleExtra("data").getInt("filmId"));
            assertEquals("Le Film", next.getBundleExtra("data").getString("filmName"));
        }
    }
}
