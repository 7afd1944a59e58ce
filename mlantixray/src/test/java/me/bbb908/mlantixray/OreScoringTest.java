/*
 * Drives whole mining sequences through the console and checks scoring end to end. The weight
 * files turn an ore's features into a confidence, and exposed ores and later ores of a vein are
 * filtered out. A score over the flag threshold alerts staff, audits, logs, punishes and posts a
 * webhook. Debug mode makes each scored ore print its confidence, so a missing "confidence" line
 * means the ore was skipped.
 */
package me.bbb908.mlantixray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class OreScoringTest extends ServerTest {
    /**
     * Key under which bob's infractions are stored in audit.json; XrayCommandTest uses it too.
     */
    static final String BOB_ID = "8e289159-2034-3a16-96b9-9fa637848b3b";

    @Test
    void scoresRotationAndDistanceWithTheWeightFiles() throws Exception {
        start("debug-mode: true");
        // xray score = rotation, legit score = distance
        write("ML/xray.dat", "1,0,0,0");
        write("ML/legit.dat", "0,1,0,0");
        run("join bob");
        // The first ore has no earlier ore, so its distance and legit score are 0, which gives
        // 100%.
        assertTrue(run(revealAndMine("bob", 0)).contains("[bob] 100.00% confidence Exposed: false"));
        // looking away from the last ore, 10 blocks off: 180 / (180 + 10)
        run("look bob 5 61 1 -90 0");
        // Yaw -90 faces +x, away from the ore at 0 60 1, and the new ore at 10 60 1 is 10 blocks
        // from it.
        assertTrue(run(revealAndMine("bob", 10)).contains("[bob] 94.74% confidence Exposed: false"));
        // looking straight back at it: 0 / (0 + 10)
        run("look bob 15 61 1 90 0");
        assertTrue(run(revealAndMine("bob", 20)).contains("[bob] 0.00% confidence Exposed: false"));
    }

    @Test
    void fallbackFormulaWhenAWeightFileHasUnderFourNumbers() throws Exception {
        start("debug-mode: true");
        write("ML/xray.dat", "1,2,3");
        run("join alice op", "join bob");
        // (45 + 10) / ((45 + 10) + (45 + 2)), under the flag threshold of 70
        String out = run(revealAndMine("bob", 0));
        assertTrue(out.contains("[bob] 53.92% confidence Exposed: false"), out);
        assertFalse(out.contains("[alice]"), out);
    }

    @Test
    void oresThePlayerDidNotUncoverAreDroppedUnlessExposedOresCount() throws Exception {
        String[] exposed = {"set 0 60 1 DIAMOND_ORE", "set 0 61 1 AIR", "break bob 0 60 0", "break bob 0 60 1", "set 5 60 5 GOLD_ORE", "break bob 5 60 5"};
        start("debug-mode: true");
        run("join bob");
        // With the default config neither ore is scored: the diamond has air set above it, and the
        // gold ore is mined without bob breaking a neighbour first.
        assertFalse(run(exposed).contains("confidence"));

        start("debug-mode: true", "exposed-ores-counted: true");
        run("join bob");
        String out = run(exposed);
        // Once exposed ores count, both ores are scored and each is reported as Exposed: true; the
        // split length minus one counts those reports.
        assertEquals(2, out.split("Exposed: true").length - 1, out);
    }

    @Test
    void aSecondOreOfTheVeinIsSkippedButNotInAnotherWorld() throws Exception {
        start("debug-mode: true");
        run("join bob", "set 0 60 2 DIAMOND_ORE", "set 1 60 3 IRON_ORE", "break bob 1 60 2");
        run(revealAndMine("bob", 0));
        // The diamond at 0 60 2 touches the one just mined at 0 60 1, so it is skipped, while the
        // iron ore at 1 60 3 is still scored.
        assertFalse(run("break bob 0 60 2").contains("confidence"));
        assertTrue(run("break bob 1 60 3").contains("confidence"));

        // a DIAMOND_ORE where the first one was, in another world
        run("set 0 60 1 DIAMOND_ORE nether", "look bob 0.5 64 0.5 0 0 nether");
        // The same coordinates in the nether are scored, so the vein check takes the world into
        // account.
        assertTrue(run("break bob 0 60 0", "break bob 0 60 1").contains("confidence"));
    }

    @Test
    void alertsReachPlayersWithMaxAlertsFromTheirJoin() throws Exception {
        start();
        // alice gets alerts through max.alerts alone, and carol, who has no permission, gets none.
        run("join alice max.alerts", "join carol", "join bob");
        String out = run(revealAndMine("bob", 0));
        assertTrue(out.contains("[alice] §cXRay"), out);
        assertFalse(out.contains("[carol]"), out);
    }

    @Test
    void aFlagAlertsStaffWithATeleportLinkAuditsAndLogs() throws Exception {
        start();
        run("join alice op", "join carol op", "join bob");
        String out = run(revealAndMine("bob", 0));
        // bob stands at 0.5, 64, 0.5, and teleport ID 1 is the first flag of this server run.
        assertTrue(out.contains("[alice] §cXRay §0> §cbob could be using XRay! §7ore: diamond_ore Confidence: 100.0.\n"
                + "[alice] §a§lTo teleport to the mine they used, click here! {click: run_command xray teleport 1}"), out);
        assertTrue(out.contains("[INFO] [MLAntiXray] XRay > bob could be using XRay! ore: diamond_ore Confidence: 100.0. AT CORDS: 0.5, 64.0, 0.5"
                + " For the teleport command use /xray teleport 1 "), out);
        // Whitespace is removed before matching, and the entry stores bob's position 0.5, 64, 0.5
        // as world 1 64 1.
        assertTrue(read("audit.json").replaceAll("\\s", "").contains("\"" + BOB_ID + "\":[{\"mineLocation\":\"world1641\",\"oreTypeMined\":\"diamond_ore\"}]"));
        // Each flag takes the next teleport ID.
        assertTrue(run(revealAndMine("bob", 10)).contains("xray teleport 2}"));
        // one audit entry a flag, however many staff have alerts on, none included
        run("as alice xray alerts", "as carol xray alerts");
        run(revealAndMine("bob", 20));
        // Three flags give three entries, so turning alerts off for both staff does not stop
        // auditing.
        assertEquals(3, read("audit.json").split("mineLocation").length - 1);
    }

    @Test
    void punishmentRunsAtItsOwnThresholdOnly() throws Exception {
        // A flag threshold of 101 is out of reach for a percentage, so no alert is sent, yet the
        // ban still runs at 100% confidence.
        start("enable_punishment: true", "flag_threshold: 101");
        write("ML/xray.dat", "1,0,0,0");
        write("ML/legit.dat", "0,1,0,0");
        run("join alice op", "join bob");
        String out = run(revealAndMine("bob", 0));
        assertTrue(out.contains("[Server] console runs: ban bob 1d automatic xray detection"), out);
        assertFalse(out.contains("[alice]"), out);
        // Yaw 90 faces back toward the ore at 0 60 1, so the next ore scores 0% and no ban
        // follows.
        run("look bob 5 61 1 90 0");
        assertFalse(run(revealAndMine("bob", 10)).contains("runs:"));
    }

    @Test
    void theWebhookIsSentThroughTheLibrary() throws Exception {
        ProxySelector previous = ProxySelector.getDefault();
        // Port 0 picks a free port, and a backlog of 1 is enough for the one request awaited.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // the library's request reaches this local proxy and goes no further
            ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort())));
            start("Webhooks-Enabled: true", "Webhooks-URL: https://discord.com/api/webhooks/1/token");
            run("join bob");
            run(revealAndMine("bob", 0));
            // accept gives up after ten seconds instead of hanging when no request arrives.
            proxy.setSoTimeout(10000);
            try (Socket request = proxy.accept()) {
                // An HTTPS request sent through a proxy starts with a CONNECT line that names the
                // host and port, and that line is all the test reads.
                assertEquals("CONNECT discord.com:443 HTTP/1.1", new BufferedReader(new InputStreamReader(request.getInputStream())).readLine());
            }
        } finally {
            // The default ProxySelector is shared by the whole JVM, so it is put back for the
            // tests that follow.
            ProxySelector.setDefault(previous);
        }
        // the client is closed after its send, so its thread ends
        long end = System.currentTimeMillis() + 10000;
        while (webhookThreadAlive() && System.currentTimeMillis() < end) Thread.sleep(50);
        assertFalse(webhookThreadAlive());
    }

    static boolean webhookThreadAlive() {
        // Checks every live thread in the JVM by its name prefix.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("Webhook-RateLimit"));
    }

    @Test
    void aBadWebhookIsSwallowedAndTheLogAndPunishmentFollow() throws Exception {
        // "not a webhook" cannot be used as a URL, and that failure must not stop the log line and
        // the ban that follow.
        start("Webhooks-Enabled: true", "Webhooks-URL: not a webhook", "enable_punishment: true");
        run("join bob");
        String out = run(revealAndMine("bob", 0));
        assertTrue(out.contains("[INFO] [MLAntiXray] XRay > bob could be using XRay!"), out);
        assertTrue(out.contains("[Server] console runs: ban bob"), out);
    }
}
