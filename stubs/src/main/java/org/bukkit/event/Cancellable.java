// Stand-in for Bukkit's Cancellable (not Bukkit): an event whose action the server skips when cancelled.
package org.bukkit.event;

public abstract class Cancellable {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
