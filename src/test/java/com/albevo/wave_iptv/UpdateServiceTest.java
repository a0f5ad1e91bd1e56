/*
 * Tests a manual update run by UpdateService, and the auto-update worker's address check, against
 * a local HTTP server that answers each request from the answers map. The server looks up
 * player_api.php calls by their action parameter and any other URL by its path, so a test can
 * replace an answer before it stores its playlist. setUp starts that server, sets up WorkManager
 * and drops the database and session singletons. storePlaylist then saves an active playlist on
 * the server and makes it the session's. runManualUpdate starts the service and waits for the
 * update to record its end time, and each test reads the stored rows through the session's
 * executor.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.session.SessionManager2;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Manual update (settings): UpdateService re-syncs the active Xtream playlist and its guide from its server (local). */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private HttpServer server;
    private SessionManager2 session;
    /**
     * Each answer is keyed by action name for player_api.php requests, or by request path for
     * other URLs; a key with no entry makes the server reply 404 with no body.
     */
    private final Map<String, String> answers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The empty key answers a player_api.php call without an action, here a user_info with
        // auth 1 and status Active.
        answers.put("", "{\"user_info\":{\"auth\":1,\"status\":\"Active\"},\"server_info\":{}}");
        answers.put("get_vod_categories", "[{\"category_id\":\"1\",\"category_name\":\"Action\"}]");
        answers.put("get_vod_streams", "[{\"stream_id\":101,\"name\":\"Film A\",\"category_id\":\"1\",\"container_extension\":\"mp4\",\"added\":\"1700000000\"},"
                + "{\"stream_id\":102,\"name\":\"Film B\",\"category_id\":\"1\",\"container_extension\":\"mkv\",\"added\":\"1700000001\"}]");
        answers.put("get_series_categories", "[]");
        answers.put("get_series", "[]");
        answers.put("get_live_categories", "[{\"category_id\":\"5\",\"category_name\":\"News\"}]");
        answers.put("get_live_streams", "[{\"stream_id\":201,\"name\":\"News 1\",\"category_id\":\"5\",\"epg_channel_id\":\"news.fr\"}]");
        // Port 0 lets the system pick a free loopback port, read back through
        // server.getAddress().getPort() wherever a URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // For example, the query username=anna&password=secret&action=get_vod_streams gives
            // get_vod_streams; a missing query, or one without action=, gives the empty key.
            String action = query != null && query.contains("action=") ? query.replaceAll(".*action=([a-z_]+).*", "$1") : "";
            String answer = answers.get(exchange.getRequestURI().getPath().endsWith("player_api.php") ? action : exchange.getRequestURI().getPath());
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends a 404 with no body; a 200 declares the exact byte length of its
            // UTF-8 answer.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // What the WorkManager library's start-up provider does in the app (once per test's application).
        WorkManagerImpl.setDelegate(null);
        // setDelegate(null) drops the WorkManager an earlier test initialized, so initialize can
        // run again; the Runnable::run executor runs WorkManager's tasks on the calling thread.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(Runnable::run).build());
        // Without this reset, getInstance would return the previous test's session and database
        // instead of new ones for this test's application.
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        session = SessionManager2.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
        AppDatabase.instance = null;
        SessionManager2.instance = null;
    }

    /** The user and his active Xtream playlist on the local server (with the XMLTV URL of its settings, if any). */
    private long[] storePlaylist(String epgUrl) throws Exception {
        AppDatabase database = session.database;
        // The inserts run on the session's executor, off the main thread; get() blocks until both
        // ids are back.
        long[] ids = session.executor.submit(() -> {
            TestSession.otherProfile(database); // the user id differs from the playlist's id
            long user = database.getUserDao().insertUser(new UserEntity("Anna", "avatar_1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setName("Xtream");
            playlist.setUserOwnerId(user);
            playlist.setType("ID");
            playlist.setActive(true);
            playlist.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
            playlist.setUsername("anna");
            playlist.setPassword("secret");
            playlist.setEpgUrl(epgUrl);
            return new long[] {user, database.getPlaylistDao().insertPlaylist(playlist)};
        }).get();
        // The session gets the ids only after the rows exist, so the service finds the user and
        // its playlist when it starts.
        session.setActiveUserIdInternal(ids[0]);
        session.setActivePlaylistIdInternal(ids[1]);
        return ids;
    }

    /** As UpdateRepository.startUpdate sends it from the settings' "update now" button (EPG on or off); waits for its end. */
    private void runManualUpdate(boolean epg) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
                .setAction("com.albevo.wave_iptv.UPDATE_ACTION")
                .putExtra("update_films", true).putExtra("update_series", true)
                .putExtra("update_channels", true).putExtra("update_epg", epg)
                .putExtra("keep_favorites", true);
        // Starts the service with the intent; startCommand's arguments are the flags (0) and the
        // start id (1).
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Polls at most 200 times at 50 ms, about ten seconds, idling the main looper each round
        // so posted work runs; it stops as soon as last_update_time is set.
        for (int i = 0; i < 200 && prefs.getLong("last_update_time", 0L) == 0L; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails when the update never recorded its end within the polling window.
        assertTrue(prefs.getLong("last_update_time", 0L) > 0L);
    }

    @Test
    public void manualUpdateStoresTheServersFilmsAndChannels() throws Exception {
        AppDatabase database = session.database;
        long[] ids = storePlaylist(null);
        runManualUpdate(false);
        // Counts by user id and playlist id: both get_vod_streams entries, 101 and 102, are
        // expected, and the one live stream as a visible channel.
        assertEquals(2, (int) session.executor.submit(() -> database.getFilmDao().countFilms(ids[0], ids[1])).get());
        assertEquals(1, (int) session.executor.submit(() -> database.getChaineTvDao().getVisibleChannelCount(ids[0], ids[1])).get());
    }

    /** Before an auto-update (UpdateWorker), an https address whose TLS fails is kept, though plain http answers on the same port (the local server). */
    @Test
    public void autoUpdateKeepsAnHttpsAddressWhoseTlsFails() throws Exception {
        // resolveFallbackUrl is private on the worker's companion, so it is reached by reflection
        // and called on the companion instance.
        java.lang.reflect.Method fallback = com.albevo.wave_iptv.workers.UpdateWorker.Companion.getClass().getDeclaredMethod("resolveFallbackUrl", String.class, boolean.class);
        fallback.setAccessible(true);
        // Null is the expected result: the https address over a plain-http port gets no
        // replacement address.
        assertNull(fallback.invoke(com.albevo.wave_iptv.workers.UpdateWorker.Companion, "https://127.0.0.1:" + server.getAddress().getPort() + "/player_api.php", false));
    }

    /** The XMLTV file's programmes of a channel whose tvg id is not all lower case join that channel. */
    @Test
    public void epgUpdateStoresTheProgrammesOfAMixedCaseTvgIdUnderItsChannel() throws Exception {
        // Replaces the default live answer before the update, giving a channel whose
        // epg_channel_id has upper-case letters and tv_archive set.
        answers.put("get_live_streams", "[{\"stream_id\":201,\"name\":\"France Info HD\",\"category_id\":\"5\",\"epg_channel_id\":\"FrInfo.fr\",\"tv_archive\":1}]");
        // The characters +0000 are not pattern letters, so they print as they stand; the programme
        // runs from 30 minutes before now to 30 minutes after.
        DateTimeFormatter xmltv = DateTimeFormatter.ofPattern("yyyyMMddHHmmss +0000").withZone(ZoneOffset.UTC);
        Instant now = Instant.now();
        answers.put("/guide.xml", "<tv><channel id=\"FrInfo.fr\"><display-name>France Info HD</display-name></channel><programme channel=\"FrInfo.fr\" start=\""
                + xmltv.format(now.minusSeconds(1800)) + "\" stop=\"" + xmltv.format(now.plusSeconds(1800)) + "\"><title>Le journal</title></programme></tv>");
        // The guide URL points at the local server, which answers it by its path /guide.xml.
        storePlaylist("http://127.0.0.1:" + server.getAddress().getPort() + "/guide.xml");
        runManualUpdate(true);

        // read as the live player and the guide read a channel's programmes (epg.channel = chaines_tv.tvgId)
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        // Channel 201 is the stream_id of the replaced live answer, and the day is today's date in
        // eight-digit year, month and day form.
        List<EPGEntity> programmes = session.executor.submit(() -> session.database.getEpgDao().getProgramsByChannelAndDay(201, day)).get();
        assertEquals(1, programmes.size());
        assertEquals("Le journal", programmes.get(0).title);
    }
}
