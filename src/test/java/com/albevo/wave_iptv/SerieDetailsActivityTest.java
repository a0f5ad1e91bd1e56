/*
 * Runs a local HTTP server that answers /player_api.php, then opens the series details screen with
 * the extras a grid sends for an Xtream playlist. The tests check that the series info request
 * carries the login's auth value as a Bearer header. They also check that the three served
 * episodes are stored and grouped by season, and that choosing an episode starts the player with
 * that episode's extras. The series favourite is added, then removed again. A second test plays
 * the first episode of season 1 and uses the player's next button to reach the second, and checks
 * the URL it plays.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.haxapps.waveiptv.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Series details from get_series_info (local Xtream server), playing an episode, the series favourite. */
@RunWith(RobolectricTestRunner.class)
public class SerieDetailsActivityTest {
    /**
     * Two seasons keyed "1" and "2": season 1 holds ids 101 and 102 as mkv, season 2 holds 201 as
     * mp4, three episodes in all.
     */
    private static final String EPISODES = "{\"episodes\":{"
            + "\"1\":[{\"id\":\"101\",\"episode_num\":1,\"title\":\"Pilote\",\"container_extension\":\"mkv\"},"
            + "{\"id\":\"102\",\"episode_num\":2,\"title\":\"Suite\",\"container_extension\":\"mkv\"}],"
            + "\"2\":[{\"id\":\"201\",\"episode_num\":1,\"title\":\"Retour\",\"container_extension\":\"mp4\"}]}}";
    private HttpServer server;
    private String base;
    /**
     * Written by the server's thread when the series info request arrives; it stays null until
     * then.
     */
    private String seriesAuthorization;

    @Before
    public void start() throws Exception {
        // Port 0 binds any free loopback port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/player_api.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Any other action gets this user_info body; the series request is then expected to
            // carry its auth value as "Bearer jeton".
            String body = "{\"user_info\":{\"auth\":\"jeton\",\"status\":\"Active\"}}";
            // Only series 7's info request records the header and gets the episodes.
            if (query.contains("action=get_series_info&series_id=7")) {
                seriesAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
                body = EPISODES;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is sent before the body, matching the bytes written.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Built from the port actually bound, and passed to the app as serverUrl.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The details screen as FilmsActivity's grid opens it for an Xtream playlist (SerieDetailsLauncher). */
    private SerieDetailsActivity openDetails(TestSession session) throws Exception {
        // Series id 7 matches the server's series_id filter; extraInfo is the name the player
        // title starts with, as in "La Série - S2E1".
        SerieEntity serie = new SerieEntity();
        serie.seriesId = 7;
        serie.extraInfo = "La Série";
        Intent intent = new Intent(session.context, SerieDetailsActivity.class)
                .putExtra("selected_serie", (android.os.Parcelable) serie).putExtra("serieIdInt", 7)
                .putExtra("userId", session.userId).putExtra("playlistId", session.playlistId)
                .putExtra("serverUrl", base).putExtra("username", "u").putExtra("password", "p");
        SerieDetailsActivity activity = Robolectric.buildActivity(SerieDetailsActivity.class, intent).setup().get();
        // Leaves time for the info request, the episode inserts and the screen update.
        TestSession.idle(2000);
        return activity;
    }

    private static EpisodeEntity episode(SerieDetailsActivity activity, int season, int index) {
        // episodesMap is keyed by season number; index is the position within that season's list.
        return (EpisodeEntity) ((List<?>) activity.episodesMap.get(season)).get(index);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void episodesComeFromTheServerAndPlayBySeason() throws Exception {
        TestSession session = new TestSession("id", base);
        SerieDetailsActivity activity = openDetails(session);
        // on a TV window each button's word stands on one line
        for (int id : new int[]{R.id.btnStartResume, R.id.btnFavorite, R.id.btnWatchTrailer}) {
            // A count of 1 means each button's label fits on one line in this window.
            assertEquals(1, ((android.widget.Button) activity.findViewById(id)).getLineCount());
        }

        assertEquals("Bearer jeton", seriesAuthorization);
        // Three rows: two from season 1 and one from season 2, looked up by the serie id as the
        // string "7".
        assertEquals(3, (int) TestSession.onBackground(() ->
                session.db().getEpisodeDao().getEpisodesForSerie(session.userId, session.playlistId, "7").size()));
        // Two seasons, and season 1 holds two episodes.
        assertEquals(2, activity.episodesMap.size());
        assertEquals(2, ((List<?>) activity.episodesMap.get(1)).size());

        // an episode of season 2 chosen in the season list
        activity.onEpisodeClick(episode(activity, 2, 0));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("201", play.getStringExtra("episodeId"));
        assertEquals(7, play.getIntExtra("serieId", -1));
        // Taken from season 2's own container_extension, not from season 1's mkv.
        assertEquals("mp4", play.getStringExtra("container_extension"));
        assertEquals("La Série - S2E1", play.getStringExtra("filmName"));
        assertEquals(base, play.getStringExtra("serverUrl"));

        // The first click stores the favourite and the second removes it; each waits for the
        // database write before checking.
        activity.favoriteButton.performClick();
        TestSession.idle(1000);
        assertTrue(TestSession.onBackground(() -> session.db().getSerieFavoriteDao().isFavorite(7, session.userId, session.playlistId)));
        activity.favoriteButton.performClick();
        TestSession.idle(1000);
        assertFalse(TestSession.onBackground(() -> session.db().getSerieFavoriteDao().isFavorite(7, session.userId, session.playlistId)));
    }

    /** The player started from an episode goes on to the next one of its season (Xtream series URL). */
    @Test
    public void nextEpisodeFollowsInThePlayer() throws Exception {
        TestSession session = new TestSession("id", base);
        SerieDetailsActivity details = openDetails(session);
        // Season 1, index 0 is episode 101.
        details.onEpisodeClick(episode(details, 1, 0));
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals("101", play.getStringExtra("episodeId"));
        // The player is built from the exact intent the details screen started.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        TestSession.idle(1500);
        player.playerView.findViewById(R.id.btnNextEpisode).performClick();
        TestSession.idle(1000);
        assertEquals("102", player.currentEpisodeId);
        // The series URL is made from serverUrl, username, password, the episode id and its
        // extension: base/series/u/p/102.mkv.
        assertEquals(base + "/series/u/p/102.mkv", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }
}
