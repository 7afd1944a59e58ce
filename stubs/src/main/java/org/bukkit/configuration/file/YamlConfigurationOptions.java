// Stand-in for Bukkit's YamlConfigurationOptions (not Bukkit): a header to save and the copy of defaults.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration config;
    String header;

    YamlConfigurationOptions(YamlConfiguration config) { this.config = config; }

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    /** With true, each default whose key is absent becomes a value, to be saved. */
    public YamlConfigurationOptions copyDefaults(boolean copy) {
        if (copy) config.defaults.forEach((path, value) -> {
            if (config.value(path) == null) config.set(path, value);
        });
        return this;
    }
}
