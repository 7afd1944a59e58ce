// Stand-in for Bukkit's console sender (not Bukkit): holds every permission and prints as [CONSOLE].
package org.bukkit.command;

import java.io.PrintStream;

public class ConsoleCommandSender implements CommandSender {
    private final PrintStream out;

    public ConsoleCommandSender(PrintStream out) { this.out = out; }

    @Override
    public void sendMessage(String message) { out.println("[CONSOLE] " + message); }

    @Override
    public boolean hasPermission(String permission) { return true; }
}
