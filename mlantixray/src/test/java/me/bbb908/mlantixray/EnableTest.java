/*
 * Enables the plugin on fresh server folders and checks what enabling leaves behind: every config
 * key, the default weight files, an empty audit, both commands, the listeners and the bStats
 * config. It also checks how an existing config.yml is merged and migrated. Each start() builds a
 * new server folder, so the second half of the migration test reads a config written from scratch.
 */
package me.bbb908.mlantixray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import me.bbb908.mlantixray.AuditGui.AuditListener;
import me.bbb908.mlantixray.Engine.DataCollector;
import me.bbb908.mlantixray.Events.XrayAlertsListener;
import me.bbb908.mlantixray.Managers.MLUpdateManager;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class EnableTest extends ServerTest {

    @Test
    void enableWritesConfigWeightsAndAuditAndRegistersCommandsAndListeners() throws Exception {
        start();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(folder.resolve("config.yml").toFile());
        for (String key : List.of("flag_threshold", "flag_message", "teleport_message", "enable_punishment", "punishment_threshold",
                "punishment_command", "mining_time_window", "ores", "exposed-ores-counted", "Webhooks-Enabled", "Webhooks-URL",
                "debug-mode", "audit.enabled", "audit.max-saved-users", "audit.max-saved-infractions-per-player", "ML-Version", "check-for-updates")) {
            assertTrue(config.contains(key), key);
        }
        assertEquals(MLUpdateManager.legitWeights, read("ML/legit.dat"));
        assertEquals(MLUpdateManager.xrayWeights, read("ML/xray.dat"));
        assertEquals("{}", read("audit.json"));
        assertNotNull(server.getPluginCommand("train"));
        assertNotNull(server.getPluginCommand("xray"));
        List<Class<?>> listeners = server.getPluginManager().getListeners().stream().map(Object::getClass).collect(Collectors.toList());
        // The list is compared in order, so registering these listeners in another order, or
        // adding one, fails the test.
        assertEquals(List.of(MLUpdateManager.class, DataCollector.class, XrayAlertsListener.class, AuditListener.class), listeners);
    }

    @Test
    void metricsWriteTheBStatsConfig() throws Exception {
        start();
        // bStats keeps its config in a bStats folder beside the plugin's folder under plugins, not
        // inside it.
        String bStats = Files.readString(folder.getParent().resolve("bStats/config.yml"));
        assertTrue(bStats.contains("enabled: true") && bStats.contains("serverUuid:"), bStats);
    }

    @Test
    void configKeepsUserValuesAndMigratesTheUnexposedKey() throws Exception {
        start("flag_threshold: 55.5", "only-count-unexposed-ores: true", "audit:", "  enabled: false");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(folder.resolve("config.yml").toFile());
        assertEquals(55.5, config.getDouble("flag_threshold"));
        // The old key is inverted on migration: counting only unexposed ores true means exposed
        // ores are not counted.
        assertFalse(config.getBoolean("exposed-ores-counted", true));
        assertFalse(config.contains("only-count-unexposed-ores"));
        // An audit section the user wrote is kept as written, and its missing max-saved-users is
        // not filled in.
        assertFalse(config.contains("audit.max-saved-users"));

        start("only-count-unexposed-ores: false");
        config = YamlConfiguration.loadConfiguration(folder.resolve("config.yml").toFile());
        // The old key set to false becomes exposed-ores-counted true.
        assertTrue(config.getBoolean("exposed-ores-counted"));
    }
}
