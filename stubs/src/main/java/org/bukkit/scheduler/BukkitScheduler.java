// Stand-in for Bukkit's BukkitScheduler (not Bukkit): an interface, as bStats calls it.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);
}
