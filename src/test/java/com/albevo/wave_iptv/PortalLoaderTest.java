/*
 * Checks PortalLoader against a JDK HttpServer on a free loopback port that answers /portals with
 * a chosen status and body. For the duration of each fetch, PanelUrl._panelUrl points at that
 * server. The test then waits until one of the two callbacks stores its value: the parsed portal
 * list on success, or an error message on failure.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.PanelUrl;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Onboarding, portal list: the list served at the configured address fills the server choice; a failing server is reported. */
@RunWith(RobolectricTestRunner.class)
public class PortalLoaderTest {

    private static Object fetch(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/portals", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length, so the body arrives in full.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The shared address is restored in the finally block, so other tests see their own.
        String previous = PanelUrl._panelUrl;
        PanelUrl._panelUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/portals";
        AtomicReference<Object> result = new AtomicReference<>();
        try {
            new PortalLoader(new PortalCallback() {
                @Override
                public void onPortalsLoaded(List<Portal> portals) {
                    result.set(portals);
                }

                @Override
                public void onError(String message) {
                    result.set(message);
                }
            }).fetchPortals();
            // The result can arrive through the main looper, so the loop idles the looper between
            // short sleeps, for at most 10 seconds; a timeout leaves null, which assertNotNull
            // then reports.
            long deadline = System.currentTimeMillis() + 10_000;
            while (result.get() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            PanelUrl._panelUrl = previous;
            server.stop(0);
        }
        assertNotNull(result.get());
        // Returns a List of Portal on success or a String on error, and each caller casts it.
        return result.get();
    }

    @Test
    public void servedListBecomesThePortals() throws Exception {
        @SuppressWarnings("unchecked")
        List<Portal> portals = (List<Portal>) fetch(200,
                "{\"portals\":[{\"id\":\"1\",\"name\":\"Alpha\",\"url\":\"http://alpha.test\"},"
                        + "{\"id\":\"2\",\"name\":\"Beta\",\"url\":\"http://beta.test\"}]}");
        assertEquals(2, portals.size());
        assertEquals("Beta", portals.get(1).getName());
        assertEquals("http://alpha.test", portals.get(0).getUrl());
    }

    @Test
    public void serverErrorIsReported() throws Exception {
        // A 500 status is reported through onError with the message "HTTP error".
        assertEquals("HTTP error", fetch(500, "down"));
    }
}
