/*
 * Watches block breaks to build per-player mining features and score each counted ore break as
 * likely xray or not. Breaking a non-ore block records neighbouring ores the player has just
 * uncovered. Breaking an ore is skipped if it continues a recent vein; otherwise the code measures
 * the view angle and distance to the previous ore and whether the ore was exposed, appends an
 * OreBreakData to the player's history, counts recent same-type breaks and turns these four
 * features into a confidence with the weight arrays from ConfigHandler. A high enough confidence
 * alerts staff, the audit handler, the log and optionally a webhook, and may run a punishment
 * command; TrainCommand reads and clears the same history.
 */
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

import me.bbb908.mlantixray.MLAntiXray;
import me.bbb908.mlantixray.Managers.AlertsManager;
import me.bbb908.mlantixray.Managers.AuditHandler;
import me.bbb908.mlantixray.Managers.ConfigHandler;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.util.Vector;

public class DataCollector implements Listener {

    private final ConfigHandler configHandler;
    private final AlertsManager alertsManager;
    /**
     * Per player, the last ore that passed the vein check; it anchors the angle and distance of
     * the next ore break.
     */
    private final Map<UUID, Location> lastOreLocation = new HashMap<>();
    /**
     * Per player, counted breaks in order; appended on each counted break, pruned of entries older
     * than miningTimeWindow by countRecentOreMined and emptied by clearHistory.
     */
    private final Map<UUID, List<OreBreakData>> oreHistory = new HashMap<>();
    /**
     * Per player, ore blocks that player uncovered by breaking a neighbouring non-ore block; any
     * ore outside this list counts as exposed.
     */
    private final Map<UUID, List<Location>> revealedOres = new HashMap<>();
    private final long miningTimeWindow;
    private final long veinTimeWindow = 60000L; // 1 minute
    /**
     * Straight-line distance in blocks between ore positions; together with veinTimeWindow it
     * decides what counts as the same vein.
     */
    private final double VEIN_DISTANCE_THRESHOLD = 3.0;

    /**
     * In-memory ids for the clickable teleport links, each mapped to the flagged player's position
     * at alert time.
     */
    public HashMap<Integer, Location> teleportIdentifiers = new HashMap<>();

    int nextTeleportId = 1;

    public DataCollector(ConfigHandler configHandler, AlertsManager alertsManager) {
        this.configHandler = configHandler;

        // Retrieve mining time window from config with a default value of 10 minutes
        this.miningTimeWindow = configHandler.getConfig().getLong("mining_time_window", 600000L); // 10 minutes in milliseconds
        this.alertsManager = alertsManager;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Material material = block.getType();

        List<String> ores = configHandler.getOres();

        // Update revealed ores list
        if (!ores.contains(material.name())) {
            // A non-ore break can uncover ores, so it only updates the revealed list and is not
            // scored.
            updateRevealedOreList(player, block);
            return;
        }

        // Vein continuations return before lastOreLocation and the history are touched, so a vein
        // is measured from its first recorded ore.
        if (isPartOfExistingVein(player.getUniqueId(), material, block.getLocation())) {
            return; // Skip processing if part of an existing vein
        }

        double rotationDifference = computeRotationDifference(player, block.getLocation());
        double distance = 0.0;

        // Distance stays 0 with no earlier ore or a different world; the world check matters
        // because Location.distance throws for locations in different worlds.
        if (lastOreLocation.containsKey(player.getUniqueId()) && lastOreLocation.get(player.getUniqueId()).getWorld() == block.getWorld()) {
            distance = lastOreLocation.get(player.getUniqueId()).distance(block.getLocation());
        }

        // Stored before the exposed-ore return below, so an exposed ore skipped there still
        // becomes the reference for the next break's angle and distance.
        lastOreLocation.put(player.getUniqueId(), block.getLocation());

        boolean isExposed = isOreExposed(player, block);

        // If the ore is exposed and we are not counting exposed ores, don't count as xray
        if(isExposed && !configHandler.getExposedOresCounted()) {
            return;
        }

        // Record the break
        OreBreakData data = new OreBreakData(System.currentTimeMillis(), material.name(), block.getLocation(), rotationDifference, distance, isExposed);
        // Added before countRecentOreMined runs, so the count includes this break and is at least
        // 1.
        oreHistory.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>()).add(data);

        // Collect recent ore count for prediction
        int recentCount = countRecentOreMined(player.getUniqueId(), material, System.currentTimeMillis());

        // Predict xray confidence
        double confidence = predictXrayConfidence(rotationDifference, distance, isExposed, recentCount);


        if(configHandler.getDebugMode()) {
            player.sendMessage(String.format("%.2f", confidence) + "% confidence Exposed: " + isExposed);
        }

        // Threshold for alert
        if(confidence >= configHandler.getFlagThreshold()) {

            String flagMessage = configHandler.getFlagMessage();

            flagMessage = flagMessage.replace("$player$", player.getName());
            flagMessage = flagMessage.replace("$ore$", material.name().toLowerCase());
            // Math.floor returns a double, so the text reads like 64.0.
            flagMessage = flagMessage.replace("$confidence$", Math.floor(confidence) + "");

            // Coordinates and the teleport target are the player's position, not the ore's.
            String cords = player.getLocation().getX() + ", " + player.getLocation().getY() + ", " + player.getLocation().getZ();

            Location loc = player.getLocation();

            // nextTeleportId is incremented only after the log line, so the chat link, webhook and
            // log share one id.
            teleportIdentifiers.put(nextTeleportId, loc);

            TextComponent mineMessage = new TextComponent(configHandler.getTeleportMessage());
            // Clicking runs xray teleport with this alert's id, which teleportIdentifiers maps
            // back to the stored location.
            ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.RUN_COMMAND, "xray teleport " + nextTeleportId);
            mineMessage.setClickEvent(clickEvent);

            // Only online players with alerts enabled see the message; offline ones are skipped by
            // the null check.
            for(UUID staffU : this.alertsManager.getAlertsEnabled()) {
                Player staff = Bukkit.getPlayer(staffU);
                if(staff != null) {
                    staff.sendMessage(flagMessage);
                    staff.spigot().sendMessage(mineMessage);
                }
            }
            MLAntiXray.instance.auditHandler.userFlaggedEvent(player, new AuditHandler.PlayerAuditData(loc, material.name().toLowerCase()));

            if(configHandler.getWebhooksEnabled()) {
                try {
                    // A fresh client is built and closed for each alert; a failure is only logged
                    // as a warning, so the log line, id increment and punishment check still run.
                    WebhookClient client = WebhookClient.withUrl(configHandler.getWebhookURL());
                    WebhookEmbedBuilder embedBuilder = new WebhookEmbedBuilder();
                    embedBuilder.setTitle(new WebhookEmbed.EmbedTitle("XRay Alert", null))
                            .setDescription(removeColorCodes(flagMessage) + "\nAt cords: " + cords +" For the teleport command use /xray teleport " + nextTeleportId + " but this only works if the server hasn't restarted!");

                    client.send(embedBuilder.build());
                    client.close();
                } catch (Exception webhookException) {
                    configHandler.getPlugin().getLogger().warning("Failed to send the webhook alert: " + webhookException.getMessage());
                }

            }

            configHandler.getPlugin().getLogger().info(removeColorCodes(flagMessage) + " AT CORDS: " + cords +" For the teleport command use /xray teleport " + nextTeleportId + " but this only works if the server hasn't restarted!");
            nextTeleportId++;
        }

        // Threshold for punishment
        if (configHandler.getPunishmentEnabled() && confidence >= configHandler.getPunishmentThreshold()) {
            // Checked separately from the alert threshold, so a punishment can run with or without
            // an alert; the command runs as the console with $player$ replaced by the name.
            String cmd = configHandler.getPunishmentCommand();
            cmd = cmd.replace("$player$", player.getName());
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
        }
    }

    // Method to remove Minecraft color codes from a string
    public static String removeColorCodes(String input) {
        // Strips a section sign followed by one colour or format code, in either case, so §cSteve
        // becomes Steve.
        if (input == null) {
            return null;
        }
        // Regular expression to match Minecraft color codes
        return input.replaceAll("(?i)\u00a7[0-9A-FK-OR]", "");
    }

    /**
     * Adds to the player's revealed list each of the six face neighbours that is a configured ore
     * and touched no air other than the block being broken.
     */
    private void updateRevealedOreList(Player player, Block brokenBlock) {
        List<String> ores = configHandler.getOres();
        for (Block adjacent : getAdjacentBlocks(brokenBlock)) {
            if (ores.contains(adjacent.getType().name())) {
                if (!isOreAlreadyExposed(adjacent, brokenBlock)) {
                    addRevealedOre(player.getUniqueId(), adjacent.getLocation());
                }
            }
        }
    }

    /**
     * Looks for air, through Material.isAir, on the ore's six faces, ignoring the broken block's
     * position, which still holds its old type during the event.
     */
    private boolean isOreAlreadyExposed(Block oreBlock, Block brokenBlock) {
        for (Block neighbor : getAdjacentBlocks(oreBlock)) {
            if (!neighbor.getLocation().equals(brokenBlock.getLocation()) && neighbor.getType().isAir()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists are created on demand and keep one entry per block position.
     */
    private void addRevealedOre(UUID playerId, Location oreLocation) {
        List<Location> list = revealedOres.computeIfAbsent(playerId, k -> new ArrayList<>());
        if (!containsLocation(list, oreLocation)) {
            list.add(oreLocation);
        }
    }

    /**
     * Only the ore history is dropped; lastOreLocation and the revealed list remain, so the next
     * break still measures from the previous ore.
     */
    public void clearHistory(Player player) {
        oreHistory.remove(player.getUniqueId());
    }

    private boolean containsLocation(List<Location> list, Location loc) {
        for (Location l : list) {
            if (areLocationsEqual(l, loc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by world name and block coordinates, so two positions inside the same block compare
     * equal even if their exact doubles differ.
     */
    private boolean areLocationsEqual(Location a, Location b) {
        return a.getWorld().getName().equals(b.getWorld().getName()) &&
               a.getBlockX() == b.getBlockX() &&
               a.getBlockY() == b.getBlockY() &&
               a.getBlockZ() == b.getBlockZ();
    }

    /**
     * Exposed means absent from this player's revealed list: an ore the player uncovered next to
     * otherwise solid blocks counts as hidden, and any other ore, including one never seen, counts
     * as exposed.
     */
    private boolean isOreExposed(Player player, Block ore) {
        List<Location> list = revealedOres.getOrDefault(player.getUniqueId(), new ArrayList<>());
        if(containsLocation(list, ore.getLocation())) {
            return false;
        }
        return true;
    }


    /**
     * Looks for a history entry of the same ore type under a minute old and within
     * VEIN_DISTANCE_THRESHOLD in the same world; a DIAMOND_ORE 2 blocks from one broken 30 seconds
     * ago is skipped, one 4 blocks away is not.
     */
    private boolean isPartOfExistingVein(UUID playerId, Material ore, Location location) {
        List<OreBreakData> history = oreHistory.getOrDefault(playerId, new ArrayList<>());
        long now = System.currentTimeMillis();

        for (OreBreakData data : history) {
            // Check if within vein timeframe and same ore type
            if (now - data.timestamp <= veinTimeWindow && data.oreType.equals(ore.name())) {
                // Check if the location is close enough to belong to the same vein
                if (data.location.getWorld() == location.getWorld() && data.location.distance(location) <= VEIN_DISTANCE_THRESHOLD) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Angle in degrees, 0 to 180, between the player's view and the direction from this ore back
     * to the previous one: 0 when looking straight at the previous ore, 180 when facing directly
     * away, and 45 when there is no previous ore in this world.
     */
    private double computeRotationDifference(Player player, Location currentOreLocation) {
        UUID playerId = player.getUniqueId();
        
        if (!(lastOreLocation.containsKey(playerId)) || currentOreLocation.getWorld() != lastOreLocation.get(playerId).getWorld()) {
            return 45.0; // Assume a default difference
        }

        // Get the last ore position
        Location lastOreLocation = this.lastOreLocation.get(playerId);

        // Compute the direction vector from the current ore to the last ore
        Vector toLastOre = lastOreLocation.toVector().subtract(currentOreLocation.toVector()).normalize();

        // Get the player's direction vector
        Vector playerDirection = player.getEyeLocation().getDirection().normalize();

        // Compute the angle between the two vectors
        double angleRadians = playerDirection.angle(toLastOre);

        // Convert to degrees
        return Math.toDegrees(angleRadians);
    }

    /**
     * The six face neighbours only, no edges or corners.
     */
    private List<Block> getAdjacentBlocks(Block block) {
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
     * Prunes as it counts: with a 600000 ms window an entry at now minus 700000 is removed
     * whatever its type, while DIAMOND_ORE entries at now minus 100000 and now give 2.
     */
    private int countRecentOreMined(UUID playerUUID, Material oreType, long currentTime) {
        int count = 0;
        List<OreBreakData> history = oreHistory.getOrDefault(playerUUID, new ArrayList<>());
        Iterator<OreBreakData> iterator = history.iterator();

        while (iterator.hasNext()) {
            OreBreakData data = iterator.next();
            // Check if the data is outside the mining time window
            if (currentTime - data.timestamp > this.miningTimeWindow) {
                iterator.remove(); // Remove outdated data
            } else if (data.oreType.equals(oreType.name())) {
                count++;
            }
        }

        return count;
    }

    /**
     * Uses the configured weights when both arrays hold four entries, otherwise fixed scores; with
     * those, angle 45, distance 0, exposed and count 1 give 105 against 57, so 100 * 105 / 162 ≈
     * 64.81.
     */
    private double predictXrayConfidence(double rotationDifference, double distance, boolean isExposed, int recentCount) {
        double[] legitWeights = configHandler.loadLegitWeights();
        double[] xrayWeights = configHandler.loadXrayWeights();

        double exposedValue = isExposed ? 1.0 : 0.0;

        double xrayScore = 0.0;
        double legitScore = 0.0;

        if (xrayWeights.length >= 4 && legitWeights.length >= 4) {
            // Compute scores
            xrayScore = (xrayWeights[0] * rotationDifference) +
                        (xrayWeights[1] * distance) +
                        (xrayWeights[2] * exposedValue) +
                        (xrayWeights[3] * recentCount);

            legitScore = (legitWeights[0] * rotationDifference) +
                         (legitWeights[1] * distance) +
                         (legitWeights[2] * exposedValue) +
                         (legitWeights[3] * recentCount);
        } else {
            // Assign higher weight to isExposed in case of no model data
            xrayScore = rotationDifference + distance + (exposedValue * 50.0) + (recentCount * 10);
            legitScore = rotationDifference + distance + (exposedValue * 10.0) + (recentCount * 2);
        }

        double confidence = 100.0 * (xrayScore / (xrayScore + legitScore));
        // The ratio can leave the 0 to 100 range when weights or scores are negative.
        return Math.max(0, Math.min(100, confidence)); // Clamp between 0 and 100
    }

    /**
     * One counted ore break; TrainCommand averages rotationDifference, distance and isExposed over
     * a player's list, and the vein and recent-count checks read timestamp, oreType and location.
     */
    public static class OreBreakData {
        public final long timestamp;
        public final String oreType;
        public final Location location;
        public final double rotationDifference;
        public final double distance;
        public final boolean isExposed;

        /**
         * Constructs a new OreBreakData instance.
         *
         * @param timestamp          The time when the ore was broken (in milliseconds since the epoch).
         * @param oreType            The type of ore that was broken (e.g., "DIAMOND_ORE").
         * @param location           The location of the ore block in the world.
         * @param rotationDifference The angle between the player's view direction and the direction to the previous ore.
         * @param distance           The distance from the previous ore.
         * @param isExposed          Whether the ore was counted as exposed when broken.
         */
        public OreBreakData(long timestamp, String oreType, Location location, double rotationDifference, double distance, boolean isExposed) {
            this.timestamp = timestamp;
            this.oreType = oreType;
            this.location = location;
            this.rotationDifference = rotationDifference;
            this.distance = distance;
            this.isExposed = isExposed;
        }
    }
    /**
     * Returns the stored list itself when present, so TrainCommand sees live data, and a new empty
     * list otherwise.
     */
    public List<OreBreakData> getPlayerOreHistory(UUID playerUUID) {
        return oreHistory.getOrDefault(playerUUID, new ArrayList<>());
    }
}
