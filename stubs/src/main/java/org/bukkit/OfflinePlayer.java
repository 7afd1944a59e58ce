// Stand-in for Bukkit's OfflinePlayer (not Bukkit): a UUID and, once known, a name.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
    private final UUID uniqueId;
    private final String name;

    public OfflinePlayer(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    /** The UUID a server in offline mode gives a name. */
    public static UUID offlineUniqueId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }
}
