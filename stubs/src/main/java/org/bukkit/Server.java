// Stand-in for a Bukkit server (not Bukkit, not a Minecraft server): it loads the plugins in
// plugins/ through their plugin.yml, enables them and plays the console lines of its README.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {
    private final File root;
    private final PrintStream out;
    private final ConsoleCommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        this.console = new ConsoleCommandSender(out);
        worlds.put("world", new World("world"));
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("."), System.out);
        server.loadPlugins();
        server.console(new BufferedReader(new InputStreamReader(System.in)));
        System.exit(0);
    }

    /** Loads and enables every jar in plugins/. */
    public void loadPlugins() throws IOException {
        File[] jars = new File(root, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            enable(load(loader.findResource("plugin.yml"), loader));
        }
    }

    /** Reads plugin.yml, creates its main class and registers its commands. */
    public JavaPlugin load(URL pluginYml, ClassLoader loader) throws IOException {
        PluginDescriptionFile description;
        try (InputStream in = pluginYml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create " + description.getMain(), e);
        }
        plugin.init(this, description, new File(new File(root, "plugins"), description.getName()));
        // Only command names are registered here, stored as written; Bukkit also registers each
        // plugin.yml alias and keys commands in lower case, while here a name with capitals is
        // never found by the lowercased lookups in execute and tab.
        description.getCommandUsages().forEach((name, usage) -> commands.put(name, new PluginCommand(usage, plugin)));
        plugins.add(plugin);
        return plugin;
    }

    public void enable(JavaPlugin plugin) {
        out.println("[INFO] [Server] Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(true);
    }

    /** Plays console lines until "stop" or the end of input, then disables the plugins. */
    public void console(BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(line);
            } catch (RuntimeException e) {
                out.println("[SEVERE] [Server] " + line + ": " + e);
            }
        }
        // Plugins are disabled in load order here; Bukkit disables them in reverse order.
        plugins.forEach(plugin -> plugin.setEnabled(false));
    }

    /** One console line, as the host's README lists them. */
    public void run(String line) {
        if (line.isBlank()) return;
        String[] w = line.split(" ");
        switch (w[0]) {
            case "join": {
                List<String> permissions = Arrays.asList(w).subList(2, w.length);
                Player player = new Player(w[1], new Location(worlds.get("world"), 0.5, 64, 0.5), permissions.contains("op"), new HashSet<>(permissions), out);
                players.put(player.getUniqueId(), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
                break;
            }
            case "set":
                world(w.length > 5 ? w[5] : "world").setType(i(w[1]), i(w[2]), i(w[3]), Material.valueOf(w[4]));
                break;
            case "look":
                player(w[1]).setLocation(new Location(w.length > 7 ? world(w[7]) : player(w[1]).getLocation().getWorld(),
                        d(w[2]), d(w[3]), d(w[4]), (float) d(w[5]), (float) d(w[6])));
                break;
            case "break": {
                Player player = player(w[1]);
                BlockBreakEvent event = new BlockBreakEvent(player.getLocation().getWorld().getBlockAt(i(w[2]), i(w[3]), i(w[4])), player);
                pluginManager.callEvent(event);
                // An uncancelled break only turns the block to AIR; no items drop, as they would
                // on a Bukkit server.
                if (!event.isCancelled()) event.getBlock().setType(Material.AIR);
                break;
            }
            case "as":
                command(player(w[1]), line.split(" ", 3)[2]);
                break;
            case "tab":
                tab(player(w[1]), line.split(" ", 3)[2]);
                break;
            case "click": {
                Player player = player(w[1]);
                Inventory inventory = player.getOpenInventory();
                if (inventory == null) throw new IllegalStateException(w[1] + " has no inventory open");
                InventoryClickEvent event = new InventoryClickEvent(player, inventory, i(w[2]), w.length > 3 && w[3].equals("right"));
                pluginManager.callEvent(event);
                // An uncancelled click picks the item up out of its slot.
                if (!event.isCancelled()) inventory.setItem(event.getSlot(), null);
                break;
            }
            default:
                command(console, line);
        }
    }

    private void command(CommandSender sender, String line) {
        if (!execute(sender, line)) sender.sendMessage("Unknown command.");
    }

    /** Runs the line when a plugin owns its command; false when none does. */
    private boolean execute(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    private void tab(Player player, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || words.length < 2) return;
        String last = words[words.length - 1].toLowerCase();
        List<String> offered = command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        if (offered == null) offered = players.values().stream().map(Player::getName).collect(Collectors.toList());
        out.println("[" + player.getName() + "] tab: " + offered.stream().filter(s -> s.toLowerCase().startsWith(last)).collect(Collectors.joining(", ")));
    }

    private static int i(String s) { return Integer.parseInt(s); }

    private static double d(String s) { return Double.parseDouble(s); }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private World world(String name) { return worlds.computeIfAbsent(name, World::new); }

    public PrintStream getOut() { return out; }
    public PluginManager getPluginManager() { return pluginManager; }
    /**
     * Exact key only, with no alias or case folding, where Bukkit's lookup also finds aliases in
     * any case.
     */
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * The live values view of the player map, so removing through it drops players; Bukkit returns
     * an unmodifiable collection.
     */
    public Collection<Player> getOnlinePlayers() { return players.values(); }
    public Player getPlayer(UUID id) { return players.get(id); }
    public World getWorld(String name) { return worlds.get(name); }

    /** The online player of that name, in any case. */
    public Player getPlayer(String name) {
        // Whole names only, where Bukkit's getPlayer(String) also matches the start of a name.
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** A player seen on this server, or one known only by the UUID (no name). */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.containsKey(id) ? players.get(id) : new OfflinePlayer(id, null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        return player != null ? player : new OfflinePlayer(OfflinePlayer.offlineUniqueId(name), name);
    }

    /** Shows the command and runs it when a plugin owns it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        out.println("[Server] " + (sender == console ? "console" : "player") + " runs: " + line);
        return execute(sender, line);
    }

    /** A task is run at once: the stand-in has no ticks. */
    public BukkitScheduler getScheduler() {
        return (plugin, task) -> {
            task.run();
            return new BukkitTask() {};
        };
    }
}
