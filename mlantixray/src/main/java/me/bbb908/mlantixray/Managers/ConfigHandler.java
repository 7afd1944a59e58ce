package me.bbb908.mlantixray.Managers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Owns config.yml and the weight files ML/legit.dat and ML/xray.dat under the plugin data folder.
 */
public class ConfigHandler {
    private final JavaPlugin plugin;
    private FileConfiguration config;
    private File configFile;
    private File mlFolder; // Folder to store ML data
    private File legitFile;
    private File xrayFile;
    public String CurrentMLVer = "2.0";


    public ConfigHandler(JavaPlugin plugin) {
        this.plugin = plugin;
        // The data folder has to exist before saveResource, createNewFile or the ML folder can be
        // written.
        createPluginFolderIfNotExist();
        setupConfig();
        setupMLFiles();
    }

    // Create the plugin folder if it doesn't exist
    private void createPluginFolderIfNotExist() {
        File dataFolder = plugin.getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    // Load or create the config.yml file
    public void setupConfig() {
        configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            try {
                // saveResource throws IllegalArgumentException when no config.yml is bundled. An
                // empty file is then created and filled with the defaults below.
                plugin.saveResource("config.yml", false);
            }
            catch (IllegalArgumentException ignored) {
                try {
                    configFile.createNewFile();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        config = YamlConfiguration.loadConfiguration(configFile);

        // Fill in defaults for missing keys
        if (!config.contains("flag_threshold")) {
            // Each default is written only when its key is absent, so values the user set are
            // never overwritten.
            config.set("flag_threshold", 70.0);
        }
        if (!config.contains("flag_message")) {
            config.set("flag_message", "§cXRay §0> §c$player$ could be using XRay! §7ore: $ore$ Confidence: $confidence$.");
        }
        if (!config.contains("teleport_message")) {
            config.set("teleport_message", "§a§lTo teleport to the mine they used, click here!");
        }
        if (!config.contains("enable_punishment")) {
            config.set("enable_punishment", false);
        }
        if (!config.contains("punishment_threshold")) {
            config.set("punishment_threshold", 90.0);
        }
        if (!config.contains("punishment_command")) {
            config.set("punishment_command", "ban $player$ 1d automatic xray detection");
        }
        if (!config.contains("mining_time_window")) {
            config.set("mining_time_window", 600000);
        }
        if (!config.contains("ores")) {
            config.set("ores", Arrays.asList("IRON_ORE", "GOLD_ORE", "DIAMOND_ORE", "ANCIENT_DEBRIS", "DEEPSLATE_IRON_ORE", "DEEPSLATE_DIAMOND_ORE", "DEEPSLATE_GOLD_ORE"));
        }
        // Migrates the old key by inverting it, so only-count-unexposed-ores: true becomes
        // exposed-ores-counted: false. Setting null deletes the old key. This must run before the
        // default below or the migrated value would be overwritten.
        if (config.contains("only-count-unexposed-ores")) {
            config.set("exposed-ores-counted", !config.getBoolean("only-count-unexposed-ores"));
            config.set("only-count-unexposed-ores", null);
        }
        if (!config.contains("exposed-ores-counted")) {
            config.set("exposed-ores-counted", false);
        }
        if (!config.contains("Webhooks-Enabled")) {
            // Webhooks-URL is only written together with the enabled flag, so a config that has
            // the flag keeps its URL as it is.
            config.set("Webhooks-Enabled", false);
            config.set("Webhooks-URL", "");
        }
        if (!config.contains("debug-mode")) {
            config.set("debug-mode", false);
        }
        if (!config.contains("audit")) {
            // These three keys are filled only when the whole audit section is missing. A section
            // that lacks one of them falls back to the getter defaults.
            config.set("audit.enabled", true);
            config.set("audit.max-saved-users", 50);
            config.set("audit.max-saved-infractions-per-player", 15);
        }
        if (!config.contains("ML-Version")) {
            // Matches CurrentMLVer, so a fresh install sees no ML update prompt.
            config.set("ML-Version", CurrentMLVer);
        }
        if (!config.contains("check-for-updates")) {
            config.set("check-for-updates", true);
        }
        try {
            // Saved once after all defaults, so keys added above persist. A failed save is only
            // printed.
            config.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Method to setup the ML folder and the legit.dat and xray.dat files
    private void setupMLFiles() {
        // Path to the ML folder
        mlFolder = new File(plugin.getDataFolder(), "ML");
        if (!mlFolder.exists()) {
            mlFolder.mkdirs(); // Create the ML folder if it doesn't exist
        }

        // Path to the legit.dat file
        legitFile = new File(mlFolder, "legit.dat");
        // Seeded from MLUpdateManager.legitWeights only when the file is absent. Existing weights
        // are never replaced here.
        if (!legitFile.exists()) {
            try {
                legitFile.createNewFile(); // Create the legit.dat file
                // Initialize with the default weights

                String defaultLegitWeights = MLUpdateManager.legitWeights;
                Files.write(legitFile.toPath(), defaultLegitWeights.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Path to the xray.dat file
        xrayFile = new File(mlFolder, "xray.dat");
        if (!xrayFile.exists()) {
            try {
                xrayFile.createNewFile(); // Create the xray.dat file
                // Initialize with the default weights
                String defaultXrayWeights = MLUpdateManager.xrayWeights;
                Files.write(xrayFile.toPath(), defaultXrayWeights.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    //GENERAL OTHER REGION
    public boolean getDebugMode(){
        return this.config.getBoolean("debug-mode", false);
    }

    public boolean getWhetherToCheckForUpdates(){
        return this.config.getBoolean("check-for-updates", true);
    }

    public String getMLVersion() {
        // "." never equals CurrentMLVer, so a missing key makes an update available.
        return this.config.getString("ML-Version", ".");
    }

    /**
     * Retrieves whether auditing is enabled from the configuration.
     *
     * @return `true` if auditing is enabled; `false` otherwise.
     */
    public boolean getAuditingEnabled() {
        // The false default applies only when the audit section exists without an enabled key,
        // because setupConfig writes true for a missing section.
        return this.config.getBoolean("audit.enabled", false);
    }

    public int getAuditMaxSavedUsers() {
        return this.config.getInt("audit.max-saved-users", 50);
    }

    public String getTeleportMessage() {
        return this.config.getString("teleport_message", "§a§lTo teleport to the mine they used, click here!");
    }

    public int getAuditMaxSavedInfractions() {
        return this.config.getInt("audit.max-saved-infractions-per-player", 15);
    }

    public void setMLVersion(String version) {
         this.config.set("ML-Version", version);
         try {
             this.config.save(configFile);
         } catch (IOException ex){
             ex.printStackTrace();
         }
    }
    //PUNISHMENT REGION

    /**
     * Retrieves whether punishment is enabled from the configuration.
     *
     * @return `true` if punishment is enabled; `false` otherwise.
     */
    public boolean getPunishmentEnabled() {
        return this.config.getBoolean("enable_punishment", false);
    }

    /**
     * Retrieves the punishment threshold from the configuration.
     *
     * @return The punishment threshold.
     */
    public int getPunishmentThreshold() {
        // getInt truncates a decimal, so 90.5 reads as 90. The default of 100 applies only if the
        // key is missing.
        return this.config.getInt("punishment_threshold", 100);
    }

    /**
     * Retrieves the command to execute for punishments from the configuration.
     *
     * @return The punishment command.
     */
    public String getPunishmentCommand() {
        return this.config.getString("punishment_command", "");
    }

    //ALERT REGION

    /**
     * Retrieves the flag threshold from the configuration.
     *
     * @return The flag threshold.
     */
    public double getFlagThreshold() {
        // No default is passed, so a missing key reads as 0.0. setupConfig writes 70.0 when the
        // key is absent.
        return this.config.getDouble("flag_threshold");
    }

    /**
     * Retrieves whether webhooks are enabled from the configuration.
     *
     * @return `true` if webhooks are enabled; `false` otherwise.
     */
    public boolean getWebhooksEnabled() {
        return this.config.getBoolean("Webhooks-Enabled");
    }

    public String getWebhookURL() {
        // Returns null when Webhooks-URL is absent.
        return this.config.getString("Webhooks-URL");
    }

    /**
     * Retrieves the flag alert message from the configuration.
     *
     * @return The flag alert message.
     */
    public String getFlagMessage() {
        return this.config.getString("flag_message");
    }

    public Boolean getExposedOresCounted() {
        // Autoboxed from a primitive, so this is never null.
        return this.config.getBoolean("exposed-ores-counted");
    }

    // Method to retrieve ores from the config
    public List<String> getOres() {
        return this.config.getStringList("ores");
    }

    /**
     * Retrieves the entire configuration object.
     *
     * @return The configuration object.
     */
    public FileConfiguration getConfig() {
        return config;
    }


    // ML region Methods to load and save weights to the respective files
    public double[] loadLegitWeights() {
        return loadWeights(legitFile);
    }

    public double[] loadXrayWeights() {
        return loadWeights(xrayFile);
    }

    /**
     * Expects comma-separated decimals, for example "1.5,-2.0" gives {1.5, -2.0}. Blank content or
     * a read error gives an empty array. A non-numeric part throws NumberFormatException, which is
     * not caught here.
     */
    private double[] loadWeights(File file) {
        try {
            String content = new String(Files.readAllBytes(file.toPath())).trim();
            if (content.isEmpty()) {
                return new double[0];
            }
            String[] parts = content.split(",");
            double[] weights = new double[parts.length];
            for (int i = 0; i < parts.length; i++) {
                weights[i] = Double.parseDouble(parts[i].trim());
            }
            return weights;
        } catch (IOException e) {
            e.printStackTrace();
            return new double[0];
        }
    }

    public void saveLegitWeights(double[] weights) {
        saveWeights(legitFile, weights);
    }

    public void saveXrayWeights(double[] weights) {
        saveWeights(xrayFile, weights);
    }

    private void saveWeights(File file, double[] weights) {
        // Writes the format loadWeights reads. Double.toString output parses back to the same
        // double, and an empty array writes an empty file.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < weights.length; i++) {
            sb.append(weights[i]);
            if (i < weights.length - 1) {
                sb.append(",");
            }
        }
        try {
            // Files.write with no options truncates the existing file, so shorter weight lists
            // leave no trailing values.
            Files.write(file.toPath(), sb.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
