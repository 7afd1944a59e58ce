package me.bbb908.mlantixray.Managers;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats metrics for this plugin. The bStats classes are shaded into the plugin jar under the
 * plugin's own package.
 */
public class Metrics extends org.bstats.bukkit.Metrics {
    public Metrics(JavaPlugin plugin, int serviceId) {
        super(plugin, serviceId);
    }
}
