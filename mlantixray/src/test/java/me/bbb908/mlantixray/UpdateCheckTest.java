/*
 * Runs the plugin's update check against an answer served from inside the JVM. An https handler
 * returns the text in published, or fails when it is null, and records the address asked. The
 * tests check the log line for a newer, equal or missing answer, and whether a joining player with
 * max.admin is warned.
 */
package me.bbb908.mlantixray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The update address is answered from inside this test: nothing leaves the machine. */
class UpdateCheckTest extends ServerTest {
    /** What the update address answers; null means no answer. */
    static volatile String published;
    /**
     * Last address the handler was asked to open.
     */
    static volatile URL asked;

    @BeforeAll
    static void serveTheUpdateAddressHere() {
        // The factory can be set only once per JVM, hence the one-time static setup; returning
        // null for other protocols keeps their built-in handlers.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                asked = url;
                // Throwing here reaches the plugin as a failed connection.
                if (published == null) throw new IOException("no answer");
                return new URLConnection(url) {
                    @Override
                    public void connect() {}

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(published.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        });
    }

    @Test
    void anotherPublishedVersionWarnsTheLogAndJoiningAdmins() throws Exception {
        // The leading U+FEFF and the trailing newline are trimmed before comparing, as the warning
        // prints R4 against the plugin's own R3.
        published = "\uFEFFR4\n";
        String out = start("check-for-updates: true");
        assertEquals("https://updates.example/anti-xray-issue-tracker/current-version", asked.toString());
        assertTrue(out.contains("[WARNING] [MLAntiXray] ML-ANTI XRAY IS OUTDATED! NEWEST: R4 CURRENT: R3"), out);
        assertTrue(run("join admin max.admin").contains("[admin] §c[MlAntiXray] is currently §llout of date!"));
        // Only joins with max.admin are warned.
        assertFalse(run("join guest").contains("out of date"));
    }

    @Test
    void theSameVersionIsUpToDateAndNoAnswerChangesNothing() throws Exception {
        published = "R3";
        String out = start("check-for-updates: true");
        assertTrue(out.contains("[INFO] [MLAntiXray] ML-ANTI XRAY is up to date!"), out);
        assertFalse(run("join admin max.admin").contains("out of date"));

        published = null;
        out = start("check-for-updates: true");
        assertTrue(out.contains("[WARNING] [MLAntiXray] Failed to fetch what the newest version of the plugin is."), out);
        // After a failed fetch the plugin reports neither an outdated version nor an up-to-date
        // one.
        assertFalse(out.contains("OUTDATED") || out.contains("up to date"), out);
        assertFalse(run("join admin max.admin").contains("out of date"));
    }
}
