// Stand-in for a Bukkit player (not Bukkit): position, view, permissions and open inventory, with
// everything sent to the player printed as "[NAME] ...".
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends OfflinePlayer implements CommandSender {
    private final PrintStream out;
    private final boolean op;
    private final Set<String> permissions;
    private Location location;
    private Inventory openInventory;

    public Player(String name, Location location, boolean op, Set<String> permissions, PrintStream out) {
        super(offlineUniqueId(name), name);
        this.location = location;
        this.op = op;
        this.permissions = permissions;
        this.out = out;
    }

    @Override
    public void sendMessage(String message) { out.println("[" + getName() + "] " + message); }

    @Override
    public boolean hasPermission(String permission) { return op || permissions.contains(permission); }

    public Location getLocation() { return location; }

    /** The host's move of the player (a console "look"), with no teleport. */
    public void setLocation(Location location) { this.location = location; }

    /** Eyes stand 1.62 above the feet. */
    public Location getEyeLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY() + 1.62, location.getZ(), location.getYaw(), location.getPitch());
    }

    /**
     * Moves at once, fires no event and returns nothing; Bukkit's teleport fires
     * PlayerTeleportEvent and returns whether it happened.
     */
    public void teleport(Location to) {
        location = to;
        out.println("[" + getName() + "] teleported to " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
    }

    /**
     * The inventory itself, null when none is open; Bukkit returns an InventoryView, never null.
     */
    public Inventory getOpenInventory() { return openInventory; }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        out.println("[" + getName() + "] opens \"" + inventory.getTitle() + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) out.println("  " + slot + " " + item);
        }
    }

    /**
     * Fires no close event, unlike Bukkit.
     */
    public void closeInventory() {
        openInventory = null;
        out.println("[" + getName() + "] closes the inventory");
    }

    public Spigot spigot() { return new Spigot(); }

    /** The chat-component side of a player. */
    public class Spigot {
        public void sendMessage(BaseComponent component) {
            ClickEvent click = component.getClickEvent();
            String text = component.toPlainText();
            if (click != null) text += " {click: " + click.getAction().name().toLowerCase() + " " + click.getValue() + "}";
            out.println("[" + getName() + "] " + text);
        }
    }
}
