/*
 * On each join, turns on xray alerts for players holding max.alerts and warns holders of max.admin
 * when the plugin's upToDate flag is false.
 */
package me.bbb908.mlantixray.Events;

import me.bbb908.mlantixray.MLAntiXray;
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

        // Enable alerts for players with permission "max.alerts"
        if (player.hasPermission("max.alerts")) {
            // AlertsManager keeps enabled players only in an in-memory UUID set, so alerts are
            // switched on again here on every join.
            alertsManager.setAlertStatus(player, true);
        }

        if (player.hasPermission("max.admin") && !MLAntiXray.instance.upToDate) {
            player.sendMessage("§c[MlAntiXray] is currently §llout of date! §cYou're missing out on our newest features to detect xrayers!");
        }
    }
}
