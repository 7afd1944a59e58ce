// Stand-in for Bukkit's CommandSender (not Bukkit): who a command comes from.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
}
