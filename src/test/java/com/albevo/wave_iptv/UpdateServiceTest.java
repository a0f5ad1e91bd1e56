package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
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
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Manual update (settings, job 39, #8): UpdateService re-syncs the active Xtream playlist from its server (local). */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private HttpServer server;
    private SessionManager2 session;
    private final Map<String, String> answers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        answers.put("", "{\"user_info\":{\"auth\":1,\"status\":\"Active\"},\"server_info\":{}}");
        answers.put("get_vod_categories", "[{\"category_id\":\"1\",\"category_name\":\"Action\"}]");
        answers.put("get_vod_streams", "[{\"stream_id\":101,\"name\":\"Film A\",\"category_id\":\"1\",\"container_extension\":\"mp4\",\"added\":\"1700000000\"},"
                + "{\"stream_id\":102,\"name\":\"Film B\",\"category_id\":\"1\",\"container_extension\":\"mkv\",\"added\":\"1700000001\"}]");
        answers.put("get_series_categories", "[]");
        answers.put("get_series", "[]");
        answers.put("get_live_categories", "[{\"category_id\":\"5\",\"category_name\":\"News\"}]");
        answers.put("get_live_streams", "[{\"stream_id\":201,\"name\":\"News 1\",\"category_id\":\"5\",\"epg_channel_id\":\"news.fr\"}]");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String action = query != null && query.contains("action=") ? query.replaceAll(".*action=([a-z_]+).*", "$1") : "";
            String answer = exchange.getRequestURI().getPath().endsWith("player_api.php") ? answers.get(action) : null;
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // What the WorkManager library's start-up provider does in the app (once per test's application).
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(Runnable::run).build());
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        session = SessionManager2.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppDatabase.instance = null;
        SessionManager2.instance = null;
    }

    @Test
    public void manualUpdateStoresTheServersFilmsAndChannels() throws Exception {
        AppDatabase database = session.database;
        long[] ids = session.executor.submit(() -> {
            long user = database.getUserDao().insertUser(new UserEntity("Anna", "avatar_1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setName("Xtream");
            playlist.setUserOwnerId(user);
            playlist.setType("ID");
            playlist.setActive(true);
            playlist.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
            playlist.setUsername("anna");
            playlist.setPassword("secret");
            return new long[] {user, database.getPlaylistDao().insertPlaylist(playlist)};
        }).get();
        session.setActiveUserIdInternal(ids[0]);
        session.setActivePlaylistIdInternal(ids[1]);

        // As UpdateRepository.startUpdate sends it from the settings' "update now" button (EPG off).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
                .setAction("com.albevo.wave_iptv.UPDATE_ACTION")
                .putExtra("update_films", true).putExtra("update_series", true)
                .putExtra("update_channels", true).putExtra("update_epg", false)
                .putExtra("keep_favorites", true);
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        for (int i = 0; i < 200 && prefs.getLong("last_update_time", 0L) == 0L; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(prefs.getLong("last_update_time", 0L) > 0L);
        assertEquals(2, (int) session.executor.submit(() -> database.getFilmDao().countFilms(ids[0], ids[1])).get());
        assertEquals(1, (int) session.executor.submit(() -> database.getChaineTvDao().getVisibleChannelCount(ids[0], ids[1])).get());
    }
}
