/*
 * Runs downloadApk against a local HTTP server and checks the saved file and the failure case. The
 * server sends a 302 from the asset path to a path that serves APK. It sends 404 for any other
 * path. setUp must finish before the test, because the redirect's Location and the test's URLs
 * both come from base, which holds the server's port. tearDown stops the server after each test.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Self-update: the release's APK asset downloaded through a redirect (local server), as the
 * download button does once an update is found. The version check itself reads fixed hosts (Play Store
 * page, GitHub API) that no setting points elsewhere, so it is not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionFragmentTest {
    /**
     * The downloaded file is compared with this array byte for byte, so the redirect target must
     * serve exactly these bytes.
     */
    private static final byte[] APK = {0x50, 0x4b, 0x03, 0x04, 1, 2, 3};
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/releases/asset")) {
                // base is assigned only after start, but the handler reads it only when a request
                // arrives, so the Location header already carries the real port.
                exchange.getResponseHeaders().add("Location", base + "/cdn/app.apk");
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/cdn/app.apk")) {
                exchange.sendResponseHeaders(200, APK.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(APK);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            // Closing here ends the exchange in every branch, including the redirect and the 404,
            // which write no body.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void apkAssetIsDownloadedUnderItsVersionAndARefusalThrows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The version "2.1.0 beta/rc" must come back as the file name
        // "wave-iptv-2.1.0_beta_rc.apk", so its space and slash each become an underscore.
        File apk = new AppVersionFragment().downloadApk(context, base + "/releases/asset", "2.1.0 beta/rc");
        assertEquals("wave-iptv-2.1.0_beta_rc.apk", apk.getName());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        try {
            new AppVersionFragment().downloadApk(context, base + "/gone.apk", "2.1.1");
            fail();
        } catch (IllegalStateException e) {
            // /gone.apk falls into the server's 404 branch, and the thrown message has to carry
            // that status.
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
    }
}
