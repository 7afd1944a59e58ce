// Stand-in for Bukkit's BukkitTask (not Bukkit): an interface, as bStats calls it.
package org.bukkit.scheduler;

public interface BukkitTask {}
