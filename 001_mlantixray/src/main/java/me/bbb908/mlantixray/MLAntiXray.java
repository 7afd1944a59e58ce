/*
 * Sets the plugin up on enable: builds the config handler, alert tracker, block-break data
 * collector and ML update manager, wires them together, registers three event listeners and two
 * command executors, then starts metrics.
 */
package me.bbb908.mlantixray;

import me.bbb908.mlantixray.Commands.TrainCommand;
import me.bbb908.mlantixray.Commands.XrayCommand;
import me.bbb908.mlantixray.Engine.DataCollector;
import me.bbb908.mlantixray.Events.XrayAlertsListener;
import me.bbb908.mlantixray.Managers.AlertsManager;
import me.bbb908.mlantixray.Managers.ConfigHandler;
import me.bbb908.mlantixray.Managers.MLUpdateManager;
import me.bbb908.mlantixray.Managers.Metrics;

import org.bukkit.plugin.java.JavaPlugin;

public final class MLAntiXray extends JavaPlugin {

    ConfigHandler configHandler;
    DataCollector dataCollector;
    AlertsManager alertsManager;
    MLUpdateManager mlUpdateManager;

    @Override
    public void onEnable() {
        configHandler = new ConfigHandler(this);
        alertsManager = new AlertsManager();

        // Must come after ConfigHandler is built, since this constructor reads the mining time
        // window from its config; the join listener below is given this same AlertsManager.
        dataCollector = new DataCollector(configHandler, alertsManager);

        mlUpdateManager = new MLUpdateManager(this, configHandler);



        getServer().getPluginManager().registerEvents(mlUpdateManager, this);
        getServer().getPluginManager().registerEvents(dataCollector, this);
        getServer().getPluginManager().registerEvents(new XrayAlertsListener(alertsManager), this);

        // TrainCommand gets the same DataCollector instance registered as a listener above, the
        // one holding each player's ore history.
        getCommand("train").setExecutor(new TrainCommand(configHandler, dataCollector));
        getCommand("xray").setExecutor(new XrayCommand(this, configHandler));


        int pluginId = 25104;
        new Metrics(this, pluginId);

    }

    @Override
    public void onDisable() {

    }

    public AlertsManager getAlertsManager() {
        return alertsManager;
    }

}
