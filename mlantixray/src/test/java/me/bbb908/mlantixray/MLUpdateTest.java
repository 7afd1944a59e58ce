/*
 * Starts with ML-Version 1.0 and an edited legit.dat, then answers the weight update prompt that a
 * player with max.update or op sees on join. The green pane in slot 3 writes the bundled weights,
 * the red pane in slot 5 keeps the files, and either choice records version 2.0.
 */
package me.bbb908.mlantixray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.bbb908.mlantixray.Managers.MLUpdateManager;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class MLUpdateTest extends ServerTest {

    String mlVersion() {
        return YamlConfiguration.loadConfiguration(folder.resolve("config.yml").toFile()).getString("ML-Version");
    }

    @Test
    void theUpdatePromptShowsOnceAndUpdatesTheWeights() throws Exception {
        start("ML-Version: '1.0'");
        write("ML/legit.dat", "1,2,3,4");
        String prompt = run("join alice max.update");
        assertTrue(prompt.contains("[alice] opens \"§aML Update Available\"\n  3 GREEN_STAINED_GLASS_PANE \"§aUpdate ML Data\"\n"
                + "  5 RED_STAINED_GLASS_PANE \"§cKeep current ML Data\"\n"), prompt);
        // The prompt is offered once per server run, so a second player with the same permission
        // gets none.
        assertFalse(run("join bob max.update").contains("opens"));

        Inventory prompted = server.getPlayer("alice").getOpenInventory();
        // Log lines are stripped so that only the player's messages are compared.
        assertEquals("[alice] §aML data updated to version 2.0.\n[alice] closes the inventory\n", run("click alice 3").replaceAll("\\[INFO].*\n", ""));
        // The prompt inventory still holds its items after the click closes it.
        assertNotNull(prompted.getItem(3));
        assertEquals(MLUpdateManager.legitWeights, read("ML/legit.dat"));
        assertEquals(MLUpdateManager.xrayWeights, read("ML/xray.dat"));
        assertEquals("2.0", mlVersion());
    }

    @Test
    void keepingTheDataOnlySetsTheVersion() throws Exception {
        start("ML-Version: '1.0'");
        write("ML/legit.dat", "1,2,3,4");
        run("join alice op");
        assertTrue(run("click alice 5").startsWith("[alice] §eML update skipped."));
        assertEquals("1,2,3,4", read("ML/legit.dat"));
        assertEquals("2.0", mlVersion());
    }
}
