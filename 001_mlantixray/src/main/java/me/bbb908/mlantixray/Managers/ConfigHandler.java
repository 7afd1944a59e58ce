/*
 * Creates the plugin's data folder, a YAML settings file with every expected key filled in, and
 * two comma-separated weight files in an ML subfolder. It then offers typed getters over the
 * loaded settings and load/save pairs for each weight file. The constructor runs folder creation
 * first, then the settings, then the weight files, because the later two steps put files inside
 * that folder. Weight files are seeded from MLUpdateManager's static strings only when they are
 * missing. After that, saveLegitWeights and saveXrayWeights rewrite them. IO failures are printed
 * and swallowed, not thrown.
 */
package me.bbb908.mlantixray.Managers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigHandler {
	private final JavaPlugin plugin;
	private FileConfiguration config;
	private File configFile;
	private File mlFolder;
	private File legitFile;
	private File xrayFile;

	public String CurrentMLVer = "2.0";
	
    public ConfigHandler(JavaPlugin plugin) {
        this.plugin = plugin;
        createPluginFolderIfNotExist();
        setupConfig();
        setupMLFiles();
    }
	
	private void createPluginFolderIfNotExist() {
		File dataFolder = plugin.getDataFolder();
		if (!dataFolder.exists()) {
			dataFolder.mkdirs();
		}
	}
	
	public JavaPlugin getPlugin() {
		return plugin;
	}

    public void setupConfig() {
		configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            try {
                // Copies the config.yml bundled in the jar without overwriting. If the jar has no
                // such resource, Bukkit throws IllegalArgumentException, and the fallback creates
                // an empty file so loading below still has a file to read.
                plugin.saveResource("config.yml", false);
            } catch (IllegalArgumentException e) {
                // Resource not found, create a new file
                try {
                    configFile.createNewFile();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        // Keys the user already set keep their values; each check below fills only keys that are
        // absent.
        config = YamlConfiguration.loadConfiguration(configFile);

        // Set default values if they don't exist in the configuration.
        if (!config.contains("flag_threshold")) {
            config.set("flag_threshold", 70.0);
        }
        if (!config.contains("flag_message")) {
            config.set("flag_message", "§cXRay §0> §c$player$ could be using XRay! §7ore: $ore$ Confidence: $confidence$");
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
            config.set("mining_time_window", 600000); // In ms - 10 minutes
        }
        if (!config.contains("ores")) {
            config.set("ores", Arrays.asList("IRON_ORE", "GOLD_ORE", "DIAMOND_ORE", "ANCIENT_DEBRIS", "DEEPSLATE_IRON_ORE", "DEEPSLATE_DIAMOND_ORE", "DEEPSLATE_GOLD_ORE"));
        }
        if (!config.contains("only-count-unexposed-ores")) {
            config.set("only-count-unexposed-ores", false);
        }
        if (!config.contains("Webhooks-Enabled")) {
            // The URL is added only together with a missing Webhooks-Enabled key. A file that has
            // Webhooks-Enabled but lacks Webhooks-URL keeps it that way, and getWebhookURL then
            // returns null.
            config.set("Webhooks-Enabled", false);
            config.set("Webhooks-URL", "");
        }
        if (!config.contains("debug-mode")) {
            config.set("debug-mode", false);
        }
        if (!config.contains("ML-Version")) {
            config.set("ML-Version", ".");
        }
        // Writing the file back makes every default visible to the user, so the next load finds
        // all keys present.
        try {
            config.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	private void setupMLFiles() {
        // Create the ML folder if it does not exist
        mlFolder = new File(plugin.getDataFolder(), "ML");
        if (!mlFolder.exists()) {
            mlFolder.mkdirs();
        }
        // Create the legit.dat file if it does not exist
        legitFile = new File(mlFolder, "legit.dat");
        if (!legitFile.exists()) {
            try {
                // Files.write below replaces the file's contents, so the new empty file becomes
                // the default weight string.
                legitFile.createNewFile();

                // Default weights come from MLUpdateManager.
                String defaultLegitWeights = MLUpdateManager.legitWeights;
                Files.write(legitFile.toPath(), defaultLegitWeights.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Create the xray.dat file if it does not exist
        xrayFile = new File(mlFolder, "xray.dat");
        if (!xrayFile.exists()) {
            try {
                xrayFile.createNewFile();
                // Default weights come from MLUpdateManager.
                String defaultXrayWeights = MLUpdateManager.xrayWeights;
                Files.write(xrayFile.toPath(), defaultXrayWeights.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getDebugMode() {
        return config.getBoolean("debug-mode", false);
    }

    public String getMLVersion() {
        return config.getString("ML-Version", ".");
    }

    /**
     * Saves the whole configuration at once, including any in-memory edits made through getConfig.
     */
    public void setMLVersion(final String version) {
        config.set("ML-Version", version);
        try {
            config.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean getPunishmentEnabled() {
        return config.getBoolean("enable_punishment", false);
    }

    /**
     * The stored default is 90.0. Bukkit converts a stored number to int by truncation, so 92.5
     * yields 92. The 100 fallback applies only when the key is gone from memory.
     */
    public int getPunishmentThreshold() {
        return config.getInt("punishment_threshold", 100);
    }

    public String getPunishmentCommand() {
        return config.getString("punishment_command", "");
    }

    /**
     * Without an explicit default, Bukkit returns 0.0 if the key is missing or not a number.
     */
    public double getFlagThreshold() {
        return config.getDouble("flag_threshold");
    }

    public boolean getWebhooksEnabled() {
        return config.getBoolean("Webhooks-Enabled");
    }

    public String getWebhookURL() {
        return config.getString("Webhooks-URL");
    }

    public String getFlagMessage() {
        return config.getString("flag_message");
    }

    public Boolean getOnlyUnexposed() {
        return config.getBoolean("only-count-unexposed-ores");
    }

    public List<String> getOres() {
        return config.getStringList("ores");
    }
	
	public FileConfiguration getConfig() {
		return config;
	}

    public double[] loadLegitWeights() {
        return loadWeights(legitFile);
    }

    public double[] loadXrayWeights() {
        return loadWeights(xrayFile);
    }

    /**
     * Reads the whole file, trims it and splits it on commas. For example, "0.5, 1.25,2" gives
     * [0.5, 1.25, 2.0]. A blank file or a read failure gives a zero-length array. A non-numeric
     * part throws NumberFormatException, which this method does not catch.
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

    /**
     * Writes the format that loadWeights parses: values joined by commas with no trailing comma,
     * each in Double's text form. For example, {0.5, 2} becomes "0.5,2.0". An empty array writes
     * an empty file, which loads back as a zero-length array.
     */
    private void saveWeights(File file, double[] weights) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < weights.length; i++) {
            sb.append(weights[i]);
            if (i < weights.length - 1) {
                sb.append(",");
            }
        }
        try {
            // Files.write truncates the existing file, so a shorter array leaves no stale values
            // behind.
            Files.write(file.toPath(), sb.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
