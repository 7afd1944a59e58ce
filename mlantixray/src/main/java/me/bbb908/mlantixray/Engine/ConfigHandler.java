/*
 * Keeps the plugin's settings and two weight files on disk under the plugin's data folder. The
 * constructor prepares everything in a fixed order: the folder, then config.yml with any missing
 * keys filled in, then the ML folder and its two weight files. Getters read values from the loaded
 * configuration. The weight methods turn a comma-separated line of doubles into an array and back,
 * so the load and save methods share one text format.
 */
package me.bbb908.mlantixray.Engine;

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

    /**
     * The data folder is created first because the setup steps that follow create files directly
     * inside it.
     */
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

    private void setupConfig() {
        configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            try {
                // saveResource copies a bundled config.yml and throws IllegalArgumentException if
                // the jar has none; the fallback leaves an empty file that the default checks
                // below then fill.
                plugin.saveResource("config.yml", false);
            } catch (IllegalArgumentException e) {
                try {
                    configFile.createNewFile();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        config = YamlConfiguration.loadConfiguration(configFile);

        // Each key is set only when absent, so values a server owner has edited survive, and the
        // save below writes back only the added defaults.
        if (!config.contains("flag_threshold")) {
            config.set("flag_threshold", 70.0);
        }
        if (!config.contains("flag_message")) {
            config.set("flag_message", "§cXRay §0> §c$player$ could be using XRay! §7ore: $ore$ Confidence: $confidence$");
        }
        if (!config.contains("ores")) {
            config.set("ores", Arrays.asList(
                    "IRON_ORE", "GOLD_ORE", "DIAMOND_ORE", "ANCIENT_DEBRIS",
                    "DEEPSLATE_IRON_ORE", "DEEPSLATE_DIAMOND_ORE", "DEEPSLATE_GOLD_ORE"
            ));
        }
        if (!config.contains("mining_time_window")) {
            // Stored in milliseconds: 10 * 60 * 1000 gives 600000.
            config.set("mining_time_window", 10 * 60 * 1000); // 10 minutes
        }
        try {
            config.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each weight file is written only when it does not exist yet, so learned weights already on
     * disk are never overwritten here.
     */
    private void setupMLFiles() {
        mlFolder = new File(plugin.getDataFolder(), "ML");
        if (!mlFolder.exists()) {
            mlFolder.mkdirs();
        }
        legitFile = new File(mlFolder, "legit.dat");
        if (!legitFile.exists()) {
            try {
                legitFile.createNewFile();
                // Same format loadWeights parses: four comma-separated doubles on one line.
                String defaultLegitWeights = "1133.9986584157223,5510.421449003158,-4.711576317560477,472.13125994216944";
                Files.write(legitFile.toPath(), defaultLegitWeights.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        xrayFile = new File(mlFolder, "xray.dat");
        if (!xrayFile.exists()) {
            try {
                xrayFile.createNewFile();
                String defaultXrayWeights = "6334.350461263684,3382.281450533248,1.0,1650.530780062293";
                Files.write(xrayFile.toPath(), defaultXrayWeights.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public double getFlagThreshold() {
        return config.getDouble("flag_threshold");
    }

    public String getFlagMessage() {
        return config.getString("flag_message");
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
 * Content is trimmed before splitting and each token again after, so "1.5, -2\n" yields {1.5,
 * -2.0}. Only IOException is caught; a token that is not a number makes parseDouble throw out of
 * this method.
 */
private double[] loadWeights(File file) {
    try {
        String content = new String(Files.readAllBytes(file.toPath())).trim();
        if (content.isEmpty()) {
            return new double[0]; // Return empty array if file is empty
        }
        String[] parts = content.split(",");
        double[] weights = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            weights[i] = Double.parseDouble(parts[i].trim());
        }
        return weights;
    } catch (IOException e) {
        e.printStackTrace();
        return new double[0]; // Return empty array on error
    }
}

    public void saveLegitWeights(double[] weights) {
        saveWeights(legitFile, weights);
    }

    public void saveXrayWeights(double[] weights) {
        saveWeights(xrayFile, weights);
    }

    /**
     * Joins with Double.toString and no trailing comma, e.g. {1.0, 2.5} becomes "1.0,2.5". An
     * empty array writes an empty file, which loadWeights reads back as an empty array.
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
            // Files.write with no options replaces any earlier contents of the file.
            Files.write(file.toPath(), sb.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
