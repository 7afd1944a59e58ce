package me.bbb908.mlantixray.Engine;

import club.minnced.discord.webhook.WebhookClient;
import club.minnced.discord.webhook.send.WebhookEmbed;
import club.minnced.discord.webhook.send.WebhookEmbedBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.bbb908.mlantixray.Managers.AlertsManager;
import me.bbb908.mlantixray.Managers.ConfigHandler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.util.Vector;

/**
 * Scores each ore break that does not continue a recent vein against configured weights. Above the
 * thresholds it alerts staff, posts a webhook embed, logs, and can run a console punishment
 * command. All state is in memory and keyed by player UUID.
 */
public class DataCollector implements Listener {
    private final ConfigHandler configHandler;
    private final AlertsManager alertsManager;

    /**
     * A record of the last ore broken by each player's UUID.
     */
    private final Map<UUID, Location> lastOreLocation = new HashMap<>();

    /**
     * The window of time after which ores are cleared from the stats
     */
    private final long miningTimeWindow;

    /**
     * The window of time after which the ore is no longer a part of the ore vein
     */
    private final long veinTimeWindow = 1000 * 60;

    /**
     * The blocks away you can be from the last ore broken to determine if it is a part of the same vein.
     */
    private final double VEIN_DISTANCE_THRESHOLD = 3.0;

    /**
     * Stores player ore history.
     */
    private final Map<UUID, List<OreBreakData>> oreHistory = new HashMap<>();

    /**
     * Stores ores revealed by mining that the player hasn't mined yet.
     */
    private final Map<UUID, List<Location>> revealedOres = new HashMap<>();

    public DataCollector(ConfigHandler configHandler, AlertsManager alertsManager) {
        this.configHandler = configHandler;
        // Value is in milliseconds and read only once here, so later config changes do not affect
        // this instance.
        this.miningTimeWindow = configHandler.getConfig().getLong("mining_time_window", 600000); // Default 10 minutes
        this.alertsManager = alertsManager;
    }
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Material material = block.getType();
        List<String> ores = configHandler.getOres();

        // Non-ore breaks are not scored. They only record configured ores the broken block was
        // touching, for the exposure check.
        if(!ores.contains(material.name())) {
            updateRevealedOreList(player, block);
            return;
        }

        // This runs before the current ore enters history, so it only compares against earlier
        // breaks. Vein ores return before lastOreLocation moves, so the next scored ore measures
        // distance and angle from the first ore of that vein.
        if (isPartOfExistingVein(player.getUniqueId(), material, block.getLocation())) {
            return; // Ignore ores in the same detected vein
        }

        // Must run before lastOreLocation is overwritten below, or it would compare the ore with
        // itself.
        double rotationDifference = computeRotationDifference(player, block.getLocation());
        double distance = 0;

        // Distance stays 0 for a player's first ore, or when the previous ore was in another
        // world.
        if (lastOreLocation.containsKey(player.getUniqueId()) && lastOreLocation.get(player.getUniqueId()).getWorld() == block.getWorld())
            distance = lastOreLocation.get(player.getUniqueId()).distance(block.getLocation());

        lastOreLocation.put(player.getUniqueId(), block.getLocation());

        boolean isExposed = isOreExposed(player, block);

        // Ores dropped here are kept out of history but still become the reference point for the
        // next distance and angle.
        if (isExposed && configHandler.getOnlyUnexposed()) {
            return;
        }

        OreBreakData data = new OreBreakData(System.currentTimeMillis(), material.name(), block.getLocation(), rotationDifference, distance, isExposed);
        // The ore is added before counting, so recentCount includes it and is at least 1.
        oreHistory.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>()).add(data);

        // This also deletes entries older than miningTimeWindow from the player's stored history.
        int recentCount = countRecentOreMined(player.getUniqueId(), material, System.currentTimeMillis());

        double confidence = predictXrayConfidence(rotationDifference, distance, isExposed, recentCount);

        if (configHandler.getDebugMode()) {
            player.sendMessage(String.format("%.2f", confidence) + "% confidence Exposed: " + isExposed);
        }

        // Punishment checks its own threshold further down and can fire without a flag.
        if (confidence >= configHandler.getFlagThreshold()) {
            String flagMessage = configHandler.getFlagMessage();

            flagMessage = flagMessage.replace("$player$", player.getName());
            flagMessage = flagMessage.replace("$ore$", material.name().toLowerCase());
            // Math.floor returns a double, so 64.8 is shown as "64.0".
            flagMessage = flagMessage.replace("$confidence$", "" + Math.floor(confidence));

            for (UUID staffU : alertsManager.getAlertsEnabled()) {
                Player staff = Bukkit.getPlayer(staffU);
                if (staff != null) {
                    staff.sendMessage(flagMessage);
                }
            }

            if(configHandler.getWebhooksEnabled()) {
                // Any failure is swallowed so that the log line and the punishment still run.
                try {
                    WebhookClient client = WebhookClient.withUrl(configHandler.getWebhookURL());
                    WebhookEmbedBuilder embedBuilder = new WebhookEmbedBuilder()
                            .setTitle(new WebhookEmbed.EmbedTitle("XRay Alert", null))
                            .setDescription(removeColorCodes(flagMessage));
                    client.send(embedBuilder.build());
                    client.close();
                } catch (Exception ex) {
                    configHandler.getPlugin().getLogger().warning("Failed to send the webhook alert: " + ex.getMessage());
                }
            }

            configHandler.getPlugin().getLogger().info(removeColorCodes(flagMessage));

        }

        if (configHandler.getPunishmentEnabled() && confidence >= configHandler.getPunishmentThreshold()) {
            String cmd = configHandler.getPunishmentCommand();
            cmd = cmd.replace("$player$", player.getName());

            // Runs as the console, so the player's own permissions do not limit the command.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
        }

    }

    // Removes color codes from a message string
    public static String removeColorCodes(String input) {
        if (input == null) {
            return null;
        }
        // Drops a section sign followed by one hex digit, k to o, or r, case-insensitively. For
        // example "§cAlert" becomes "Alert".
        return input.replaceAll("(?i)§[0-9A-FK-OR]", "");
    }

    /**
     * Updates the list of revealed ores when a player mines a block.
     * Looks at adjacent blocks for ores that have now been exposed.
     *
     * @param player the player that triggered the event
     * @param brokenBlock the block that triggered the event
     */
    private void updateRevealedOreList(Player player, Block brokenBlock) {
        List<String> ores = configHandler.getOres();

        for (Block adjacent : getAdjacentBlocks(brokenBlock)) {
            if (ores.contains(adjacent.getType().name())) {
                addRevealedOre(player.getUniqueId(), adjacent.getLocation());
            }
        }
    }

    /**
     * Adds an ore to the revealed ores list.
     *
     * @param playerId the UUID of the player
     * @param oreLocation the location of the ore
     */
    private void addRevealedOre(UUID playerId, Location oreLocation) {
        List<Location> list = revealedOres.computeIfAbsent(playerId, k -> new ArrayList<>());
        if (!containsLocation(list, oreLocation)) {
            list.add(oreLocation);
        }
    }

    /**
     * Clears the ore history for a specific player.
     *
     * @param player the player whose history is to be cleared
     */
    public void clearHistory(Player player) {
        oreHistory.remove(player.getUniqueId());
    }

    /**
     * Checks if a location is in the list.
     *
     * @param list the list of locations
     * @param loc the location to check for
     * @return true if the location is present, false otherwise
     */
    private boolean containsLocation(List<Location> list, Location loc) {
        for (Location l : list) {
            if (areLocationsEqual(l, loc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares two locations to see if they are the same block.
     *
     * @param a the first location
     * @param b the second location
     * @return true if both locations are the same block, false otherwise
     */
    private boolean areLocationsEqual(Location a, Location b) {
        // Matches on world name and block coordinates, so different fractional positions inside
        // one block count as equal.
        return a.getWorld().getName().equals(b.getWorld().getName()) &&
                a.getBlockX() == b.getBlockX() &&
                a.getBlockY() == b.getBlockY() &&
                a.getBlockZ() == b.getBlockZ();
    }

    /**
     * Checks the ore against the ores the player revealed by mining next to them.
     *
     * @param player the player
     * @param ore the block to check
     * @return false if the ore is in the player's revealed ores list, true otherwise
     */
    private boolean isOreExposed(Player player, Block ore) {
        // Returns true when the ore was never recorded next to a broken non-ore block. Having been
        // recorded there yields false.
        List<Location> list = revealedOres.getOrDefault(player.getUniqueId(), new ArrayList<>());
        if (containsLocation(list, ore.getLocation())) {
            return false;
        }
        return true;
    }

    /**
     * Determines if the ore broken is part of an existing ore vein based on recent breaks.
     *
     * @param playerId the UUID of the player
     * @param ore the type of ore broken
     * @param location the location of the broken ore
     * @return true if the ore is considered part of an existing vein, false otherwise
     */
    private boolean isPartOfExistingVein(UUID playerId, Material ore, Location location) {
        // Only earlier breaks of the same ore type, within the last 60 seconds, in the same world
        // and at most 3 blocks away, count.
        List<OreBreakData> history = oreHistory.getOrDefault(playerId, new ArrayList<>());
        long now = System.currentTimeMillis();

        for (OreBreakData data : history) {
            if (now - data.timestamp <= veinTimeWindow && data.oreType.equals(ore.name())) {
                if (data.location.getWorld() == location.getWorld() && data.location.distance(location) <= VEIN_DISTANCE_THRESHOLD) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Computes the rotation difference between the player's current view and the last ore location.
     * Uses 45 for the first ore location.
     *
     * @param player the player
     * @param currentOreLocation the location of the currently-broken ore
     * @return the angle in degrees between the player's view and the direction to the last ore location, or 45.0 if there is no recorded last ore location for comparison
     */
    private double computeRotationDifference(Player player, Location currentOreLocation) {
        UUID playerId = player.getUniqueId();

        if (this.lastOreLocation.containsKey(playerId) && currentOreLocation.getWorld() == this.lastOreLocation.get(playerId).getWorld()) {
            Location lastOreLocation = this.lastOreLocation.get(playerId);
            // The angle between the view direction and the vector back to the previous ore falls
            // in 0 to 180 degrees. Looking straight at the previous ore gives 0, facing directly
            // away gives 180.
            Vector toLastOre = lastOreLocation.toVector().subtract(currentOreLocation.toVector()).normalize();
            Vector playerDirection = player.getEyeLocation().getDirection().normalize();
            double angleRadians = playerDirection.angle(toLastOre);
            return Math.toDegrees(angleRadians);
        } else {
            // 45 is also returned when the previous ore is in another world.
            return 45;
        }
    }

    /**
     * Gets a list of the six adjacent blocks to the given block.
     *
     * @param block the block to inspect
     * @return a list containing the adjacent blocks
     */
    private List<Block> getAdjacentBlocks(Block block) {
        // Only the six face neighbours are returned. Edge and corner neighbours are not checked.
        List<Block> adjacent = new ArrayList<>();
        adjacent.add(block.getRelative(1, 0, 0));
        adjacent.add(block.getRelative(-1, 0, 0));
        adjacent.add(block.getRelative(0, 1, 0));
        adjacent.add(block.getRelative(0, -1, 0));
        adjacent.add(block.getRelative(0, 0, 1));
        adjacent.add(block.getRelative(0, 0, -1));
        return adjacent;
    }

    /**
     * Counts how many ores of a specific type a player has mined within the configured mining time.
     * If an entry was mined more than miningTimeWindow milliseconds ago, it is removed.
     *
     * @param playerUUID the UUID of the player
     * @param oreType the type of ore to count
     * @param currentTime the current time in milliseconds
     * @return the count of recent mining events for the specified ore
     */
    private int countRecentOreMined(UUID playerUUID, Material oreType, long currentTime) {
        int count = 0;
        List<OreBreakData> history = oreHistory.getOrDefault(playerUUID, new ArrayList<>());
        Iterator<OreBreakData> iterator = history.iterator();

        while (iterator.hasNext()) {
            OreBreakData data = iterator.next();
            // Removing here changes the stored list, so the vein check and getPlayerOreHistory see
            // the pruned history. For unknown players the default list is thrown away.
            if (currentTime - data.timestamp > miningTimeWindow) {
                iterator.remove();
                continue;
            }

            if (data.oreType.equals(oreType.name())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses configured weights to determine the confidence the player is X-raying.
     *
     * @param rotationDifference the angle between the current look and the direction to the previous ore
     * @param distance the distance between this and the previously broken ore block
     * @param isExposed whether the ore was not in the player's revealed ores list
     * @param recentCount number of ores of the same type mined recently
     * @return the prediction as a value between 0 (not x-raying) and 100 (100% x-raying)
     */
    private double predictXrayConfidence(double rotationDifference, double distance, boolean isExposed, int recentCount) {
        double[] legitWeights = configHandler.loadLegitWeights();
        double[] xrayWeights = configHandler.loadXrayWeights();

        double exposedValue = isExposed ? 1.0 : 0.0;
        double xrayScore = 0.0;
        double legitScore = 0.0;

        // Both arrays need at least four entries, ordered rotation, distance, exposed, recent
        // count. Any extra entries are ignored.
        if (xrayWeights.length >= 4 && legitWeights.length >= 4) {
            xrayScore = xrayWeights[0] * rotationDifference +
                    xrayWeights[1] * distance +
                    xrayWeights[2] * exposedValue +
                    xrayWeights[3] * recentCount;

            legitScore = legitWeights[0] * rotationDifference +
                    legitWeights[1] * distance +
                    legitWeights[2] * exposedValue +
                    legitWeights[3] * recentCount;
        } else {
            // Fallback method if weights not configured
            xrayScore = rotationDifference + distance + (exposedValue * 50) + (recentCount * 10);
            legitScore = rotationDifference + distance + (exposedValue * 10) + (recentCount * 2);
        }

        // Example with the fallback, using rotation 45, distance 0, exposed and recentCount 1.
        // xray is 105, legit is 57, so confidence is 100 * 105 / 162, about 64.8.
        double confidence = 100.0 * (xrayScore / (xrayScore + legitScore));
        return Math.max(0, Math.min(100, confidence));
    }

    /**
     * Returns the ore mining history for a given player.
     *
     * @param playerUUID the UUID of the player
     * @return a list of OreBreakData or an empty list if none is found
     */
    public List<OreBreakData> getPlayerOreHistory(UUID playerUUID) {
        // Known players get the live stored list, so changes by callers alter the history. Unknown
        // players get a new empty list that is not stored.
        return oreHistory.getOrDefault(playerUUID, new ArrayList<>());
    }

    /**
     * Values captured for one scored ore break, with the timestamp in epoch milliseconds.
     */
    public static class OreBreakData {
        public final long timestamp;
        public final String oreType;
        public final Location location;
        public final double rotationDifference;
        public final double distance;
        public final boolean isExposed;

        public OreBreakData(long timestamp, String oreType, Location location, double rotationDifference, double distance, boolean isExposed) {
            this.timestamp = timestamp;
            this.oreType = oreType;
            this.location = location;
            this.rotationDifference = rotationDifference;
            this.distance = distance;
            this.isExposed = isExposed;
        }
    }
}
