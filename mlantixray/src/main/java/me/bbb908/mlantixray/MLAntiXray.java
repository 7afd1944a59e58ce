/*
 * Plugin entry point: on enable it publishes itself as a static instance and builds the config,
 * alerts, data collection, model update and audit managers. It registers their event listeners and
 * the train and xray commands, starts metrics, and, if the config allows, compares a fetched
 * newest version with CURRENT_VERSION.
 */
package me.bbb908.mlantixray;

import me.bbb908.mlantixray.AuditGui.AuditListener;
import me.bbb908.mlantixray.Commands.TrainCommand;
import me.bbb908.mlantixray.Commands.XrayCommand;
import me.bbb908.mlantixray.Engine.DataCollector;
import me.bbb908.mlantixray.Events.XrayAlertsListener;
import me.bbb908.mlantixray.Managers.AlertsManager;
import me.bbb908.mlantixray.Managers.AuditHandler;
import me.bbb908.mlantixray.Managers.ConfigHandler;
import me.bbb908.mlantixray.Managers.MLUpdateManager;
import me.bbb908.mlantixray.Managers.Metrics;
import me.bbb908.mlantixray.Updates.VersionFetcher;

import org.bukkit.plugin.java.JavaPlugin;

public final class MLAntiXray extends JavaPlugin {
    public ConfigHandler configHandler;
    public DataCollector dataCollector;
    public AuditHandler auditHandler;
    AlertsManager alertsManager;
    MLUpdateManager mlUpdateManager;
    /**
     * Set first in onEnable; other code such as the audit listener reaches auditHandler through
     * it, so it is null until the plugin is enabled.
     */
    public static MLAntiXray instance;

    public String CURRENT_VERSION = "R3";
    /**
     * Starts true and is only set false by the update check in onEnable.
     */
    public boolean upToDate = true;

    @Override
    public void onEnable() {
        instance = this;

        // === Init ===
        configHandler = new ConfigHandler(this);
        // ConfigHandler is created before the rest because DataCollector and MLUpdateManager take
        // it; this one AlertsManager is shared by DataCollector and XrayAlertsListener.
        alertsManager = new AlertsManager();

        dataCollector = new DataCollector(configHandler, alertsManager);
        mlUpdateManager = new MLUpdateManager(this, configHandler);
        auditHandler = new AuditHandler(this);

        // === Events ===
        getServer().getPluginManager().registerEvents(mlUpdateManager, this);
        getServer().getPluginManager().registerEvents(dataCollector, this);
        getServer().getPluginManager().registerEvents(new XrayAlertsListener(alertsManager), this);
        getServer().getPluginManager().registerEvents(new AuditListener(), this);

        // === Commands ===
        getCommand("train").setExecutor(new TrainCommand(configHandler, dataCollector));
        // Like train above, xray must be declared in the plugin's plugin.yml, because getCommand
        // returns null for names it does not know.
        getCommand("xray").setExecutor(new XrayCommand(this, configHandler));

        // === Metrics ===
        new Metrics(this, 25104);

        // === Check for updates ===
        if (configHandler.getWhetherToCheckForUpdates()){
            // Comparison is plain string equality, so any fetched value other than exactly
            // CURRENT_VERSION marks the plugin outdated; a null result logs nothing and leaves
            // upToDate true.
            String newestVersion = VersionFetcher.fetchVersion();
            if (newestVersion != null) {
                if (!newestVersion.equals(CURRENT_VERSION)) {
                    getLogger().warning("ML-ANTI XRAY IS OUTDATED! NEWEST: " + newestVersion + " CURRENT: " + CURRENT_VERSION);
                    upToDate = false;
                } else {
                    getLogger().info("ML-ANTI XRAY is up to date!");
                }
            }
        }

    }

    @Override
    public void onDisable() {}

    /**
     * Exposes the package-private alerts manager, the same instance passed to DataCollector and
     * XrayAlertsListener.
     */
    public AlertsManager getAlertsManager() {return alertsManager;}
}
