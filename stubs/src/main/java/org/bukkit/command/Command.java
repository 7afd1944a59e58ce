// Stand-in for Bukkit's Command (not Bukkit): a command with its usage text.
package org.bukkit.command;

public abstract class Command {
    private final String usage;

    protected Command(String usage) { this.usage = usage; }

    public String getUsage() { return usage; }
}
