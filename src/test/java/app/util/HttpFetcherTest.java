/*
 * Starts a JDK HttpServer on a free loopback port before each test. Its paths give a relative
 * redirect, an absolute-path redirect, a redirect without Location, a redirect loop and the
 * gzipped guide, and anything else gets 404. download goes through openWithRedirects and
 * unwrapGzip. The other checks use fetchBody and unwrapGzipLayers. The guide must arrive intact
 * through redirects and gzip. Failures must raise IOException with fixed message prefixes, and
 * both nested gzip and plain bytes must come out as text.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EPG and playlist download: redirects followed, gzip undone, HTTP failures reported (local server). */
@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest {
    /**
     * A small XMLTV-shaped document, compared whole after each download.
     */
    private static final String GUIDE = "<tv><programme channel=\"news.fr\"/></tv>";
    private HttpServer server;
    private String base;

    /**
     * Closing the GZIPOutputStream writes the gzip trailer. The bytes are taken only after the try
     * block, so the data is complete.
     */
    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data);
        }
        return out.toByteArray();
    }

    /**
     * A body length of -1 sends the 302 with no body. A null location sends no Location header,
     * which is the missing-header case.
     */
    private static void redirect(HttpExchange exchange, String location) throws IOException {
        if (location != null) exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    @Before
    public void start() throws IOException {
        // Port 0 lets the system choose a free port. base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            switch (exchange.getRequestURI().getPath()) {
                // The relative location resolves against /epg to /files/guide.xml. Only a fetcher
                // that resolves against the current URL reaches the guide.
                case "/epg": redirect(exchange, "files/guide.xml"); break;
                // The switch looks at the path only, so the query string in the test request does
                // not change the route.
                case "/xmltv.php": redirect(exchange, "/files/guide.xml"); break;
                case "/nolocation": redirect(exchange, null); break;
                // Redirects to itself without end, so only a redirect limit stops the client.
                case "/loop": redirect(exchange, "/loop"); break;
                case "/files/guide.xml":
                    byte[] body = gzip(GUIDE.getBytes(StandardCharsets.UTF_8));
                    // The header marks the body as gzip, which is what unwrapGzip can check on the
                    // connection.
                    exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                    // The length sent is the compressed size, matching the bytes written.
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                    break;
                default: exchange.sendResponseHeaders(404, -1);
            }
            // Every branch ends here, so header-only replies and 404s are completed too.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String download(String url) throws IOException {
        // Two timeouts of 2000 ms keep a stuck request from hanging the test. unwrapGzip gets the
        // connection so it can read the response headers.
        URLConnection connection = HttpFetcher.openWithRedirects(new URL(url), 2000, 2000);
        try (InputStream in = HttpFetcher.unwrapGzip(connection, connection.getInputStream())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void guideIsFetchedThroughRedirectsAndUnzipped() throws IOException {
        assertEquals(GUIDE, download(base + "/epg"));
        assertEquals(GUIDE, download(base + "/xmltv.php?username=u&password=p"));
        // The update service's first way: OkHttp, then the gzip layers undone by the caller.
        try (InputStream in = HttpFetcher.unwrapGzipLayers(HttpFetcher.INSTANCE.fetchBody(base + "/epg"), "t")) {
            assertEquals(GUIDE, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void failedDownloadsThrow() {
        // Each pair is a path and the prefix its error message must start with.
        String[][] cases = {{"/missing", "HTTP 404"}, {"/nolocation", "Redirect without Location"}, {"/loop", "Too many redirects"}};
        try {
            // fetchBody is tried separately, for 404 only.
            HttpFetcher.INSTANCE.fetchBody(base + "/missing");
            fail();
        } catch (Exception e) {
            // Catching Exception turns a failure of the wrong type into a failed assertion rather
            // than an error.
            assertTrue(e instanceof IOException && e.getMessage().startsWith("HTTP 404"));
        }
        for (String[] c : cases) {
            try {
                download(base + c[0]);
                // fail throws AssertionError, which the IOException handler below does not catch,
                // so a download that succeeds fails the test.
                fail(c[0]);
            } catch (IOException e) {
                // The message is also the assertion text, so a wrong prefix shows what was
                // actually thrown.
                assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
            }
        }
    }

    @Test
    public void nestedGzipLayersAreUnwrapped() throws IOException {
        // Two gzip layers must both be removed. Plain bytes must pass through unchanged, so a
        // layer is undone only when one is present.
        byte[] twice = gzip(gzip(GUIDE.getBytes(StandardCharsets.UTF_8)));
        assertEquals(GUIDE, new String(HttpFetcher.unwrapGzipLayers(new ByteArrayInputStream(twice), "t").readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(GUIDE, new String(HttpFetcher.unwrapGzipLayers(new ByteArrayInputStream(GUIDE.getBytes(StandardCharsets.UTF_8)), "t").readAllBytes(), StandardCharsets.UTF_8));
    }
}
