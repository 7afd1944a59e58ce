package me.bbb908.mlantixray.Managers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Tracks which players receive alerts, keyed by UUID rather than Player. The set lives only in
 * memory, so every status is lost when the plugin restarts.
 */
public class AlertsManager {
    private final Set<UUID> alertsEnabled = new HashSet<>();

    /**
     * Gets the alert status (enabled or disabled) of a player.
     *
     * @param player The player to check.
     * @return True if alerts are enabled for the player, otherwise false.
     */
    public boolean getAlertStatus(Player player) {
        return alertsEnabled.contains(player.getUniqueId());
    }

    /**
     * Sets the alert status (enabled or disabled) of a player.
     *
     * @param player The player to set the status for.
     * @param status True to enable alerts, false to disable them.
     */
    public void setAlertStatus(Player player, boolean status) {
        UUID uuid = player.getUniqueId();
        if (status) {
            // Adding a UUID that is already present, or removing one that is absent, changes
            // nothing.
            alertsEnabled.add(uuid);
        } else {
            alertsEnabled.remove(uuid);
        }
    }

    /**
     * Gets a set of UUIDs with alerts enabled.
     *
     * @return Set of UUIDs with alerts enabled.
     */
    public Set<UUID> getAlertsEnabled() {
        // Returns the live set, not a copy, so a caller that edits it changes alert status
        // directly.
        return alertsEnabled;
    }

    /**
     * Toggles the alert status of a player.
     *
     * @param player The player to toggle the alert status for.
     * @return The new alert status (true if now enabled, false if now disabled).
     */
    public boolean toggleAlertStatus(Player player) {
        // For example, enabled becomes disabled and false is returned.
        boolean currentStatus = getAlertStatus(player);
        setAlertStatus(player, !currentStatus);
        return !currentStatus;
    }
}
