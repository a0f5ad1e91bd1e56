/*
 * A local server answers any request whose query contains password=secret with 200 and a user_info
 * JSON holding EXPIRY. It answers every other request with 500 and no body. runTest inserts a user
 * and an active ID playlist that points at the server, makes that playlist active and adds
 * ConnectionTestFragment. It then clicks the test button and polls until the status is final,
 * returning the status and the expiry text joined by "|". setUp and tearDown reset the AppDatabase
 * and SessionManager2 singletons, so each test starts with a new database and session.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import api.IdApiClient;
import app.session.SessionManager2;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.haxapps.waveiptv.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Connection test (settings): the active playlist's Xtream account checked through player_api (local server). */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTestFragmentTest {
    /**
     * EXPIRY is in seconds, as the server sends it; the date check multiplies it by 1000 for Date.
     */
    private static final long EXPIRY = 1893456000L;
    private HttpServer server;
    private SessionManager2 session;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the query string is inspected, so every path on this server gets the same
            // answer.
            boolean known = exchange.getRequestURI().getQuery().contains("password=secret");
            byte[] body = ("{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"exp_date\":\"" + EXPIRY + "\"}}").getBytes(StandardCharsets.UTF_8);
            // An unknown password gets 500 and a length of -1, which means no body at all.
            exchange.sendResponseHeaders(known ? 200 : 500, known ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (known) out.write(body);
            }
        });
        server.start();
        // Both singletons are cleared before getInstance, so the session is built on a fresh
        // database.
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        session = SessionManager2.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The database is closed before its singleton is cleared, so the next test opens a new
        // one.
        session.database.close();
        AppDatabase.instance = null;
        SessionManager2.instance = null;
    }

    private String runTest(String password) throws Exception {
        AppDatabase database = session.database;
        // The inserts run on the session's executor, and get() blocks until the playlist id comes
        // back.
        long playlistId = session.executor.submit(() -> {
            TestSession.otherProfile(database); // the user id differs from the playlist's id
            long user = database.getUserDao().insertUser(new UserEntity("Anna", "avatar_1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setName("Xtream");
            playlist.setUserOwnerId(user);
            playlist.setType("ID");
            playlist.setActive(true);
            playlist.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            playlist.setUsername("anna");
            playlist.setPassword(password);
            return database.getPlaylistDao().insertPlaylist(playlist);
        }).get();
        // The playlist is made active before the fragment exists, so the fragment tests this
        // account.
        session.setActivePlaylistIdInternal(playlistId);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConnectionTestFragment fragment = new ConnectionTestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.testButton.performClick();
        String inProgress = activity.getString(R.string.btn_statut_test_en_cours);
        // The loop gives the fragment up to 100 rounds of 50 ms, about 5 seconds, with the main
        // looper drained each round so the result can post.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String status = fragment.statusText.getText().toString();
            // The result counts as final only when the status is non-empty, no longer the
            // in-progress text, and the button is enabled again.
            if (!status.isEmpty() && !status.equals(inProgress) && fragment.testButton.isEnabled()) {
                return status + "|" + fragment.expirationStatusText.getText();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no result: " + fragment.statusText.getText());
    }

    @Test
    public void accountAndExpiryAreShown() throws Exception {
        // The expected date uses dd/MM/yyyy in the default time zone, and the expiry text only has
        // to end with it.
        String expiry = new SimpleDateFormat("dd/MM/yyyy").format(new Date(EXPIRY * 1000));
        String[] result = runTest("secret").split("\\|");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.btn_statut_connexion_réussie), result[0]);
        assertTrue(result[1], result[1].endsWith(expiry));
    }

    @Test
    public void refusedAccountShowsTheConnectionError() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.btn_statut_erreur_de_connexion), runTest("wrong").split("\\|")[0]);
    }

    /** A username with "#" reaches player_api whole (the query is encoded), so the account answers. */
    @Test
    public void credentialsWithSymbolsAreSentEncoded() throws Exception {
        // If the "#" went out raw, everything after it would become a URI fragment and
        // password=secret would not reach the server, which would then answer 500.
        IdApiClient client = new IdApiClient("http://127.0.0.1:" + server.getAddress().getPort(), "an#na", "secret");
        assertEquals("Active", ((org.json.JSONObject) client.fetchAccountInfo().get()).getJSONObject("user_info").getString("status"));
    }
}
