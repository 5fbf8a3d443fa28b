/*
 * Tests the file-server connection's test() against a local HTTP server. It must succeed while the
 * server answers, and fail with a ResourceConnectionException once the server stops or when the
 * options hold no url. The thread's context class loader is swapped for a fresh one to check that
 * test() leaves it exactly as it found it.
 */
package com.pb.spectrum.platform.server.runtime.core.connection.fileserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.api.fileserver.FileServer;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.sun.net.httpserver.HttpServer;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FileServerResourceConnectionImplTest {

    /**
     * Opens the URL's stream and closes it at once, so reaching the URL is the whole check.
     */
    private final FileServer fileServer = url -> url.openStream().close();

    @Test
    void testsTheUrlAndFailsWhenNothingListensOrNoUrlIsGiven() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address, and a backlog of 0
        // takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Status 200 with length -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The URL is built from the port actually bound, since that port is chosen at runtime.
        Map<String, Serializable> options = Map.of("url",
                "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/");
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        // A loader with no URLs, compared by identity afterwards.
        ClassLoader callers = new URLClassLoader(new URL[0]);
        Thread.currentThread().setContextClassLoader(callers);
        try {
            assertTrue(new FileServerResourceConnectionImpl(options, fileServer).test());
            assertSame(callers, Thread.currentThread().getContextClassLoader());

            // Stopping the server makes the same URL refuse connections.
            server.stop(0);
            // Both the stopped server's URL and an empty options map must fail with exactly this
            // message.
            for (Map<String, Serializable> failing : List.of(options, Map.<String, Serializable>of())) {
                ResourceConnectionException e = assertThrows(ResourceConnectionException.class,
                        () -> new FileServerResourceConnectionImpl(failing, fileServer).test());
                assertEquals("Connection refused: connect", e.getMessage());
                assertSame(callers, Thread.currentThread().getContextClassLoader());
            }
        } finally {
            // Restores the original loader even when an assertion fails, so later tests on this
            // thread see the loader they expect.
            server.stop(0);
            Thread.currentThread().setContextClassLoader(original);
        }
    }
}
