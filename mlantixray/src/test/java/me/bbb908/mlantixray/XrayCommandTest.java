/*
 * Exercises each /xray subcommand as players with and without permission and as the console:
 * toggling alerts, reloading the config, teleporting to a flagged spot by ID and browsing the
 * paged audit inventory. It also covers tab completion for /xray and /train. Refusals print a red
 * reason followed by USAGE. The audit tests either write audit.json directly or let flags fill it,
 * then check the file after each change.
 */
package me.bbb908.mlantixray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class XrayCommandTest extends ServerTest {
    static final String USAGE = "/xray <alerts|reload|teleport|audit>";

    @Test
    void alertsToggleForPlayersWithMaxAlerts() throws Exception {
        start();
        run("join alice max.alerts", "join carol", "join bob");
        // Alerts start enabled for a max.alerts player, so the first toggle turns them off.
        assertTrue(run("as alice xray alerts").contains("[alice] §aXray alerts have been disabled."));
        assertFalse(run(revealAndMine("bob", 0)).contains("[alice]"));
        assertTrue(run("as alice xray alerts").contains("[alice] §aXray alerts have been enabled."));
        assertTrue(run(revealAndMine("bob", 10)).contains("[alice] §cXRay"));
        assertTrue(run("as carol xray alerts").contains("[carol] §cYou do not have permission to toggle xray alerts."));
        assertEquals("[CONSOLE] Only players can toggle xray alerts.\n", run("xray alerts"));
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        start();
        run("join alice op", "join carol", "join bob");
        // The default config writes flag_threshold as 70.0, which this edit replaces with 101, so
        // after the reload no flag can alert.
        write("config.yml", read("config.yml").replace("flag_threshold: 70.0", "flag_threshold: 101"));
        assertEquals("[CONSOLE] §aXray plugin configuration reloaded.\n", run("xray reload"));
        assertFalse(run(revealAndMine("bob", 0)).contains("[alice]"));
        assertEquals("[carol] §cYou do not have permission to reload the plugin.\n[carol] " + USAGE + "\n", run("as carol xray reload"));
    }

    @Test
    void teleportGoesWhereTheFlaggedPlayerStood() throws Exception {
        start();
        run("join alice op", "join carol", "join bob", "look bob 7.5 30 -2.5 0 0");
        run(revealAndMine("bob", 0));
        // The teleport goes to where bob stood when he was flagged, not to the ore.
        assertEquals("[alice] teleported to world 7.5 30.0 -2.5\n[alice] §aTeleported successfully!\n", run("as alice xray teleport 1"));
        String missing = "[alice] §cYou must have a TELEPORT ID in order to use this command.\n[alice] " + USAGE + "\n";
        assertEquals(missing, run("as alice xray teleport"));
        // An ID that is not a number is treated like a missing one.
        assertEquals(missing, run("as alice xray teleport one"));
        // After one flag only ID 1 exists.
        assertEquals("[alice] §cINVALID TELEPORT ID.\n[alice] " + USAGE + "\n", run("as alice xray teleport 2"));
        assertTrue(run("as carol xray teleport 1").startsWith("[carol] §cYou don't have permission to use this command."));
    }

    @Test
    void auditListsPagesDetailsAndRemovesPlayers() throws Exception {
        start();
        run("join alice op", "join carol", "join bob");
        // 46 players in all: bob first with two infractions, then 45 with one each.
        StringBuilder audit = new StringBuilder("{\"" + OreScoringTest.BOB_ID + "\": [{\"mineLocation\": \"world 5 60 7\", \"oreTypeMined\": \"gold_ore\"},"
                + " {\"mineLocation\": \"world 9 61 -3\", \"oreTypeMined\": \"diamond_ore\"}]");
        for (int i = 0; i < 45; i++) {
            audit.append(", \"").append(UUID.randomUUID()).append("\": [{\"mineLocation\": \"world 0 0 0\", \"oreTypeMined\": \"iron_ore\"}]");
        }
        write("audit.json", audit + "}");

        String page1 = run("as alice xray audit");
        // A page holds heads in slots 0 to 44, so with 46 players page 1 shows a Next arrow in
        // slot 53 and leaves slot 45 empty.
        assertTrue(page1.startsWith("[alice] opens \"Audit Logs - Page 1\"\n  0 PLAYER_HEAD \"§6bob\" §7Infractions: §c2 | "), page1);
        assertTrue(page1.contains("\n  44 PLAYER_HEAD") && page1.contains("\n  53 ARROW \"§eNext Page\"") && !page1.contains(" 45 "), page1);
        String page2 = run("click alice 53");
        // Page 2 holds the 46th player in slot 0 and a Previous arrow in slot 45, with no Next
        // arrow.
        assertTrue(page2.startsWith("[alice] opens \"Audit Logs - Page 2\"\n  0 PLAYER_HEAD") && page2.contains("\n  45 ARROW \"§ePrevious Page\""), page2);
        assertFalse(page2.contains(" 1 PLAYER_HEAD") || page2.contains(" 53 "), page2);
        assertTrue(run("click alice 45").startsWith("[alice] opens \"Audit Logs - Page 1\""));

        // Clicking bob's head opens his infractions, one slot each in file order, with a Back
        // barrier in slot 49; the location string world 5 60 7 is split into its coordinates.
        assertEquals("[alice] opens \"Infractions\"\n"
                + "  0 GOLD_ORE \"§bInfraction #1\" §7Type: §fgold_ore | §7Location: 5, 60, 7 |  | §aClick to Teleport\n"
                + "  1 DIAMOND_ORE \"§bInfraction #2\" §7Type: §fdiamond_ore | §7Location: 9, 61, -3 |  | §aClick to Teleport\n"
                + "  49 BARRIER \"§cBack to Main Menu\"\n", run("click alice 0"));
        // The teleport uses the stored block coordinates as they are, without centring on the
        // block.
        assertEquals("[alice] teleported to world 9.0 61.0 -3.0\n[alice] §aTeleported to infraction location.\n", run("click alice 1"));
        assertTrue(run("click alice 49").startsWith("[alice] opens \"Audit Logs - Page 1\"\n  0 PLAYER_HEAD \"§6bob\""));

        // A right click on a head removes that player from the audit and from audit.json, then
        // redraws page 1; with 45 players left there is no Next arrow.
        String removed = run("click alice 0 right");
        assertTrue(removed.startsWith("[alice] opens \"Audit Logs - Page 1\"") && !removed.contains("bob") && !removed.contains(" 53 "), removed);
        assertFalse(read("audit.json").contains(OreScoringTest.BOB_ID));
        assertEquals("[carol] §cYou don't have permission to use this command.\n[carol] " + USAGE + "\n", run("as carol xray audit"));
    }

    @Test
    void auditKeepsItsLimitsAndCanBeSwitchedOff() throws Exception {
        start("audit:", "  enabled: true", "  max-saved-users: 1", "  max-saved-infractions-per-player: 2");
        // Xray weights of all 1 against legit weights of all 0 make every scored ore 100%, so each
        // mine flags.
        write("ML/xray.dat", "1,1,1,1");
        write("ML/legit.dat", "0,0,0,0");
        run("join alice op", "join bob", "join dave");
        for (int x = 0; x < 3; x++) {
            run("look bob " + x + " 64 0 0 0");
            run(revealAndMine("bob", x * 10));
        }
        String audit = read("audit.json");
        // With two infractions allowed per player, bob's first one, at x 0, is dropped when the
        // third is saved.
        assertTrue(!audit.contains("world 0 64 0") && audit.contains("world 1 64 0") && audit.contains("world 2 64 0"), audit);
        run(revealAndMine("dave", 40));
        audit = read("audit.json");
        // With one saved user allowed, dave's flag pushes bob out.
        assertFalse(audit.contains(OreScoringTest.BOB_ID), audit);

        start("audit:", "  enabled: false");
        run("join alice op", "join bob");
        run(revealAndMine("bob", 0));
        // With the audit off, flags leave the file as it was written on enable.
        assertEquals("{}", read("audit.json"));
    }

    @Test
    void tabOffersSubcommandsThenPlayerNames() throws Exception {
        start();
        run("join alice", "join bob");
        // Subcommands come in this fixed order, not sorted.
        assertEquals("[alice] tab: reload, alerts, teleport, audit\n", run("tab alice xray "));
        assertEquals("[alice] tab: alice, bob\n", run("tab alice xray teleport "));
        assertEquals("[alice] tab: xray, legit\n", run("tab alice train "));
        // The last argument filters names by prefix, so b gives only bob.
        assertEquals("[alice] tab: bob\n", run("tab alice train xray b"));
    }
}
