// Stand-in for Bukkit's PluginDescriptionFile (not Bukkit): plugin.yml read through SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) { yaml = new Yaml().load(stream); }

    /**
     * A missing key gives the text "null" here; Bukkit rejects a plugin.yml without name, version
     * or main.
     */
    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    /** Each command's name with its usage ("/<command>" when plugin.yml gives none). */
    @SuppressWarnings("unchecked")
    public Map<String, String> getCommandUsages() {
        Map<String, String> usages = new LinkedHashMap<>();
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
        commands.forEach((name, entry) -> usages.put(name, String.valueOf(entry == null ? "/<command>" : entry.getOrDefault("usage", "/<command>"))));
        return usages;
    }
}
