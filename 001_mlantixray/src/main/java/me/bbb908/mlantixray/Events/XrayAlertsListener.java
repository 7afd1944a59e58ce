/*
 * Enables xray alerts for each joining player who has the max.alerts permission, through the
 * AlertsManager passed in at construction.
 */
package me.bbb908.mlantixray.Events;

import me.bbb908.mlantixray.Managers.AlertsManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class XrayAlertsListener implements Listener {

    private final AlertsManager alertsManager;

    public XrayAlertsListener(AlertsManager alertsManager) {
        this.alertsManager = alertsManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Without the permission nothing is called, so alert status is left unchanged.
        if (player.hasPermission("max.alerts"))
            alertsManager.setAlertStatus(player, true);
    }

}
