package com.albevo.wave_iptv;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: the user's outside hosts (Xtream portal, M3U and XMLTV URLs) on 127.0.0.1, and the waits of an import. */
public final class LocalHost implements AutoCloseable {
    public static final String ACCOUNT = "{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"exp_date\":\"1999999999\"},\"server_info\":{\"url\":\"127.0.0.1\"}}";

    private final HttpServer server;
    /** path (with "?action" for player_api calls) to body. */
    public final Map<String, String> bodies = new HashMap<>();

    public LocalHost() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            String action = query != null && query.contains("action=") ? query.replaceAll(".*action=([a-z_]+).*", "$1") : null;
            String body = bodies.get(action != null ? path + "?" + action : path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** An Xtream portal for user "u" (password "p"): one category and one item of each kind. */
    public LocalHost xtream() {
        bodies.put("/player_api.php", ACCOUNT);
        bodies.put("/player_api.php?get_vod_categories", "[{\"category_id\":\"1\",\"category_name\":\"Films FR\"}]");
        bodies.put("/player_api.php?get_series_categories", "[{\"category_id\":\"2\",\"category_name\":\"Series FR\"}]");
        bodies.put("/player_api.php?get_live_categories", "[{\"category_id\":\"3\",\"category_name\":\"News\"}]");
        bodies.put("/player_api.php?get_vod_streams", "[{\"stream_id\":11,\"name\":\"Film One\",\"category_id\":\"1\",\"container_extension\":\"mp4\",\"rating\":\"7\",\"added\":\"1700000000\"}]");
        bodies.put("/player_api.php?get_series", "[{\"series_id\":21,\"name\":\"Serie One\",\"category_id\":\"2\",\"cover\":\"\"}]");
        bodies.put("/player_api.php?get_live_streams", "[{\"stream_id\":31,\"name\":\"News One\",\"category_id\":\"3\",\"epg_channel_id\":\"news.fr\",\"stream_icon\":\"\"}]");
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper (and the time it posts for) until the condition holds, at most 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** One number from the app's database (read straight from SQLite, so on any thread). */
    public static long count(AppDatabase database, String sql, Object... args) {
        try (Cursor cursor = database.getOpenHelper().getReadableDatabase().query(sql, args)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
