/*
 * Tests Storage's fetch of a properties file over HTTP, along with its saving to preferences and
 * to state. A local HttpServer answers with the current body and status and records the requested
 * path. A default ProxySelector routes the fetch to that server. Each test sets the Storage fields
 * directly, fetches or saves, and compares all five fields. tearDown stops the game view threads
 * and the server, and restores the saved ProxySelector.
 */
package com.qualedex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.qualedex.dots.Dots;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

// R.string.serverUrl is fixed (http://127.0.0.1:8765/%1$s.properties): the default ProxySelector
// sends the fetch to a server on a free port instead.
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * A complete reply with spaces around keys and values and an empty targetUrl. The fetch is
     * expected to yield targetUrl null and versionCode 42 from " 42 ".
     */
    private static final String COMPLETE =
            "publisher = pub\ntargetUrl =\ndownloadUrl=http://d\nadUrl=http://a\nversionCode= 42 \n";
    private Dots dots;
    private Storage storage;
    private HttpServer server;
    private ProxySelector savedSelector;
    /**
     * Volatile because the server's handler thread reads body and status and writes path, while
     * the test thread does the reverse.
     */
    private volatile String body = COMPLETE;
    private volatile int status = 200;
    private volatile String path;

    @Before
    public void setUp() throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        dots = Robolectric.buildActivity(Dots.class).create().get();
        storage = new Storage(dots, false, true);
        // Port 0 takes any free loopback port; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        savedSelector = ProxySelector.getDefault();
        route(server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        dots.gameView.stopThreads();
        ProxySelector.setDefault(savedSelector);
        server.stop(0);
    }

    /**
     * Sends every connection through the given address as an HTTP proxy. The request URI is then
     * absolute, which is why the handler reads only its path.
     */
    private static void route(int port) {
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
    }

    private void store(String publisher, String targetUrl, String downloadUrl, String adUrl, int versionCode) {
        storage.publisher = publisher;
        storage.targetUrl = targetUrl;
        storage.downloadUrl = downloadUrl;
        storage.adUrl = adUrl;
        storage.versionCode = versionCode;
    }

    private void assertStored(String publisher, String targetUrl, String downloadUrl, String adUrl, int versionCode,
            Storage s) {
        assertEquals(publisher, s.publisher);
        assertEquals(targetUrl, s.targetUrl);
        assertEquals(downloadUrl, s.downloadUrl);
        assertEquals(adUrl, s.adUrl);
        assertEquals(versionCode, s.versionCode);
    }

    @Test
    public void aFetchTakesTheServersValues() {
        // Starts from different values, with downloadUrl null, so each field's change shows.
        store("old", "old", null, "old", 1);
        assertTrue(storage.fetch("Dots2"));
        assertEquals("/Dots2.properties", path);
        assertStored("pub", null, "http://d", "http://a", 42, storage);
    }

    @Test
    public void aFailedFetchKeepsTheStoredValues() throws IOException {
        store("p", "t", null, "a", 7);
        // A 404 reply fails the fetch.
        status = 404;
        assertFalse(storage.fetch("Dots2"));
        status = 200;
        // A reply with no versionCode line fails the fetch.
        body = COMPLETE.replace("versionCode= 42 \n", "");
        assertFalse(storage.fetch("Dots2"));
        // A versionCode that is not a number, "x42", fails the fetch.
        body = COMPLETE.replace("42", "x42");
        assertFalse(storage.fetch("Dots2"));
        // None of the three failed fetches changed any stored field.
        assertStored("p", "t", null, "a", 7, storage);

        int freePort;
        // Opens and at once closes a socket on a free port, so a connection there is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            freePort = socket.getLocalPort();
        }
        route(freePort); // nothing listens there
        assertFalse(storage.fetch("Dots2"));
        assertStored("p", "t", null, "a", 7, storage);
    }

    @Test
    public void valuesSurvivePreferencesAndState() {
        SharedPreferences prefs = dots.getSharedPreferences("storageTest", 0);
        store("p", "t", "d", "a", 7);
        SharedPreferences.Editor editor = prefs.edit();
        storage.storePreferences(editor);
        editor.commit();
        store("p", null, "d", null, 8); // null removes the stored value
        editor = prefs.edit();
        storage.storePreferences(editor);
        editor.commit();
        Storage fromPrefs = new Storage(dots, false, true);
        fromPrefs.retrievePreferences(prefs);
        // The second save replaced the first one, and the null fields read back as null.
        assertStored("p", null, "d", null, 8, fromPrefs);

        Storage fromState = new Storage(dots, false, true);
        // A Bundle round trip restores the same five values as the preferences.
        fromState.restoreState(storage.saveState());
        assertStored("p", null, "d", null, 8, fromState);
        fromState.restoreState(null); // no state: the values from the preferences stay
        assertStored("p", null, "d", null, 8, fromState);
    }
}
