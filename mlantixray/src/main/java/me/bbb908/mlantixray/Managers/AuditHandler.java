/*
 * Keeps an audit log in audit.json in the plugin data folder, mapping each flagged player's UUID
 * string to an array of events, each a world-and-rounded-coordinates string plus an ore name.
 * Every operation reads and parses the whole file through getJsonDataFromAudit, changes the object
 * in memory and writes it back pretty-printed, so the file is the only state shared between calls.
 * The constructor runs setupAudit first because every other method reads auditFile.
 * userFlaggedEvent appends an event and trims to the configured limits, while getInfractionData
 * turns the log back into locations grouped per player and ordered by infraction count.
 */
package me.bbb908.mlantixray.Managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

import me.bbb908.mlantixray.MLAntiXray;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AuditHandler {
    private final JavaPlugin plugin;
    /**
     * Assigned only in setupAudit and stays null until that runs.
     */
    private File auditFile;

    public AuditHandler(JavaPlugin plugin) {
        this.plugin = plugin;

        setupAudit();
    }

    /**
     * Sets up the audit file if it doesn't exist. Creates it if necessary.
     */
    public void setupAudit() {
        auditFile = new File(plugin.getDataFolder(), "audit.json");
        if (!auditFile.exists()) {
            try {
                plugin.saveResource("audit.json", false);
            } catch (IllegalArgumentException e) {
                try {
                    auditFile.createNewFile();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            // Runs whenever the file was missing, after either the bundled copy or an empty file
            // was created, so a freshly created file holds an empty JSON object if this write
            // succeeds.
            try {
                FileWriter fileWriter = new FileWriter(auditFile);
                fileWriter.write("{}");
                fileWriter.close();
            } catch (IOException e) {
                MLAntiXray.instance.getLogger().warning("Oops! We failed to add data to the audit file.");
            }
        }
    }

    /**
     * Retrieves the audit data from the audit file.
     *
     * @return The audit data as a JsonObject, or null if the file holds invalid json.
     */
    public JsonObject getJsonDataFromAudit() {
        // Lines are joined with newline characters, and a missing file leaves this empty.
        String contents = "";
        try {
            Scanner fileScanner = new Scanner(auditFile);
            while (fileScanner.hasNextLine()) {
                contents = contents+fileScanner.nextLine()+"\n";
            }
            fileScanner.close();
        } catch (FileNotFoundException e) {
            MLAntiXray.instance.getLogger().warning("audit.json not found!");
        }
        try {
            Gson gson = new Gson();
            JsonObject data = gson.fromJson(contents, JsonObject.class);
            // Gson returns null for empty input, so an empty or missing file gives a new empty
            // object, and a null return is kept to mean unparseable JSON.
            return data !=null ? data : new JsonObject();
        }
        catch (JsonSyntaxException e) {
            MLAntiXray.instance.getLogger().warning("Invalid json!");
            // Every caller stops on null, so a file that fails to parse is not overwritten with a
            // near-empty log.
            return null;
        }
    }

    /**
     * Removes a user's audit data from the audit file.
     *
     * @param uuid The UUID of the user to remove.
     */
    public void removeUserFromAudit(String uuid) {
        JsonObject auditLog = getJsonDataFromAudit();

        if (auditLog == null) return;

        if (auditLog.has(uuid)) {
            auditLog.remove(uuid);
        }

        // The file is rewritten even when the UUID was absent, which only reformats it.
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            FileWriter fileWriter = new FileWriter(auditFile);
            fileWriter.write(gson.toJson(auditLog));
            fileWriter.close();
        } catch (IOException e) {
            MLAntiXray.instance.getLogger().warning("Failed to save audit file. User flag not saved.");
        }
    }

    /**
     * Logs when a user is flagged for suspicious activities and saves the event to the audit file.
     *
     * @param player    The player who was flagged.
     * @param auditData The audit data associated with the flag.
     */
    public void userFlaggedEvent(Player player, PlayerAuditData auditData) {
        // When auditing is off, nothing is read or written.
        if (!MLAntiXray.instance.configHandler.getAuditingEnabled()) return;

        JsonObject auditLog = getJsonDataFromAudit();

        if (auditLog == null) return;

        // A player's first flag creates an empty array under their UUID string.
        if (!auditLog.has(player.getUniqueId().toString())) {
            auditLog.add(player.getUniqueId().toString(), new JsonArray());
        }
        JsonArray userData = auditLog.getAsJsonArray(player.getUniqueId().toString());
        JsonObject jAuditData = new JsonObject();
        // A location in world "world" at (10.6, -3.2, 40.5) is stored as "world 11 -3 41".
        // requireNonNull throws before anything is written if the location has no world.
        jAuditData.addProperty("mineLocation", Objects.requireNonNull(auditData.mineLocation.getWorld()).getName()+" "+ Math.round(auditData.mineLocation.getX())+" "+Math.round(auditData.mineLocation.getY())+" "+Math.round(auditData.mineLocation.getZ()));
        jAuditData.addProperty("oreTypeMined", auditData.oreTypeMined);

        userData.add(jAuditData);

        // Removes the first key in iteration order. Gson's JsonObject keeps insertion order, so
        // this is the user listed earliest in the file. Only one user is removed per call, so a
        // log already over the limit shrinks by one per flag.
        if (auditLog.size() > MLAntiXray.instance.configHandler.getAuditMaxSavedUsers()) {
            auditLog.remove(auditLog.entrySet().iterator().next().getKey());
        }
        // Drops the oldest event. With a limit of 15, the 16th add leaves 16 entries, index 0 is
        // removed, and 15 remain.
        if (userData.size() > MLAntiXray.instance.configHandler.getAuditMaxSavedInfractions()) {
            userData.remove(0);
        }

        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            FileWriter fileWriter = new FileWriter(auditFile);
            fileWriter.write(gson.toJson(auditLog));
            fileWriter.close();
        } catch (IOException e) {
            MLAntiXray.instance.getLogger().warning("Failed to save audit file. User flag not saved.");
        }
    }

    /**
     * Represents audit data for a player's suspicious activities.
     */
    public static class PlayerAuditData {
        public Location mineLocation;
        public String oreTypeMined;

        public PlayerAuditData(Location mineLocation, String oreMined) {
            this.mineLocation = mineLocation;
            this.oreTypeMined = oreMined;
        }
    }

    /**
     * Retrieves and sorts infraction data from the audit file.
     *
     * @return Sorted infraction data in a LinkedHashMap.
     */
    public LinkedHashMap<String, List<PlayerAuditData>> getInfractionData() {
        LinkedHashMap<String, List<PlayerAuditData>> infractionData = new LinkedHashMap<>();

        JsonObject auditData = getJsonDataFromAudit();

        if (auditData == null) return infractionData;

        for (Map.Entry<String, JsonElement> entry : auditData.entrySet()) {
            // Looks the key up among players; the result is used only to choose the map key below.
            Player player = Bukkit.getPlayer(entry.getKey());

            JsonArray infractionArray = entry.getValue().getAsJsonArray();
            List<PlayerAuditData> playerInfractions = new ArrayList<>();

            for (JsonElement infractionElement : infractionArray) {
                JsonObject jsonObject = infractionElement.getAsJsonObject();
                // Expects the four space-separated parts written by userFlaggedEvent: world, x, y,
                // z.
                String[] mineLocationData = jsonObject.get("mineLocation").getAsString().split(" ");
                // Bukkit.getWorld returns null for a world that is not loaded, so the rebuilt
                // Location can carry a null world.
                Location mLocation = new Location(Bukkit.getWorld(mineLocationData[0]), Float.parseFloat(mineLocationData[1]), Float.parseFloat(mineLocationData[2]), Float.parseFloat(mineLocationData[3]));
                playerInfractions.add(new PlayerAuditData(
                        mLocation,
                        jsonObject.get("oreTypeMined").getAsString()
                ));
            }
            String plrName = entry.getKey();
            // An entry whose lookup found a player is keyed by that player's name; otherwise the
            // UUID string stays as the key.
            if (player != null) plrName = player.getName();
            infractionData.put(plrName, playerInfractions);
        }

        // Convert the infractionData map to a list of entries
        List<Map.Entry<String, List<PlayerAuditData>>> list = new ArrayList<>(infractionData.entrySet());

        // Sort the list based on the size of each infraction list in descending order
        list.sort(new Comparator<Map.Entry<String, List<PlayerAuditData>>>() {
            @Override
            public int compare(Map.Entry<String, List<PlayerAuditData>> o1, Map.Entry<String, List<PlayerAuditData>> o2) {
                // Comparing o2 before o1 gives descending order. List.sort is stable, so players
                // with equal counts keep their order from the file.
                return Integer.compare(o2.getValue().size(), o1.getValue().size()); // Descending order
            }
        });

        // Create a LinkedHashMap to store the sorted entries
        LinkedHashMap<String, List<PlayerAuditData>> sortedMap = new LinkedHashMap<>();
        // A LinkedHashMap iterates in insertion order, so callers see the sorted order.
        for (Map.Entry<String, List<PlayerAuditData>> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }
}
