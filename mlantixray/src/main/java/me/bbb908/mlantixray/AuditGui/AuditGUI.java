/*
 * Builds the 54-slot chest inventories of the audit browser in two modes. The main menu shows one
 * player head per audited key, ordered by infraction count. The detail menu lists one key's
 * infractions as ore items with their coordinates. Both modes show 45 entries per page in slots
 * 0-44 and put paging arrows in slots 45 and 53, and the detail menu adds a back barrier in slot
 * 49. Each instance is its own inventory holder and keeps its page, mode, target key and data map,
 * which the click listener reads to build the next view.
 */
package me.bbb908.mlantixray.AuditGui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.bbb908.mlantixray.Managers.AuditHandler;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Passing this object as holder to createInventory is what lets the click listener tell these
 * inventories apart from others and read page and mode back from them.
 */
public class AuditGUI implements InventoryHolder {

    private final Inventory inventory;
    /**
     * Zero-based page index; the main menu title shows it plus one, so page 0 appears as Page 1.
     */
    private final int page;
    private final boolean isMainMenu;
    private final String targetPlayerName; // Null if this is the main menu

    /**
     * In the main menu this is a re-ordered copy built by sortData, so its key order is the
     * display order; the detail menu keeps the map it is given, which the listener passes on from
     * the main menu.
     */
    private final Map<String, List<AuditHandler.PlayerAuditData>> allData;

    static final int PAGE_SIZE = 45; // 54 slots - 9 slots (navigation bar) = 45 slots

    // Constructor: main menu (player heads)
    public AuditGUI(int page, Map<String, List<AuditHandler.PlayerAuditData>> data) {
        this.page = page;
        this.isMainMenu = true;
        this.targetPlayerName = null;
        // Sorting runs on every main-menu construction, including page changes and returns from a
        // detail view, so the order is recomputed from the data each time.
        this.allData = sortData(data);

        // 54-slot inventory
        this.inventory = Bukkit.createInventory(this, 54, "Audit Logs - Page " + (page + 1));
        // Filling runs last because it writes into inventory and reads allData, so both must
        // already be set.
        initializeMainMenu();
    }

    // Constructor: detail menu (infraction list of one player)
    public AuditGUI(int page, String targetPlayerName, Map<String, List<AuditHandler.PlayerAuditData>> data) {
        this.page = page;
        this.isMainMenu = false;
        this.targetPlayerName = targetPlayerName;
        // No sorting here: the detail view only looks up one key, and keeping the map as passed
        // lets the back button rebuild the main menu from it.
        this.allData = data;

        this.inventory = Bukkit.createInventory(this, 54, "Infractions");
        initializeDetailMenu();
    }

    @Override
    public Inventory getInventory() { return inventory; }

    private void initializeMainMenu() {
        // Snapshot of keys in sorted order; index i here is the same index the listener computes
        // from page and slot.
        List<String> keys = new ArrayList<>(allData.keySet());

        // Example: with 50 keys on page 1, startIndex is 45 and endIndex is min(90, 50) = 50, so
        // keys 45 to 49 fill slots 0 to 4; a page past the end gives an empty loop.
        int startIndex = page * PAGE_SIZE;
        int endIndex = Math.min(startIndex + PAGE_SIZE, keys.size());

        for (int i = startIndex; i < endIndex; i++) {
            String rawKey = keys.get(i);
            List<AuditHandler.PlayerAuditData> infractions = allData.get(rawKey);

            // Create player head
            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            // The meta can be null, in which case the head is added plain, with no name, owner or
            // lore.
            SkullMeta meta = (SkullMeta) skull.getItemMeta();

            if (meta != null) {
                // Resolve the key as a UUID or a player name
                OfflinePlayer offPlayer = null;
                // Minecraft player names are at most 16 characters, so a longer key is tried as a
                // UUID string.
                if (rawKey.length() > 16) {
                    try {
                        UUID uuid = UUID.fromString(rawKey);
                        offPlayer = Bukkit.getOfflinePlayer(uuid);
                    } catch (IllegalArgumentException ignored) {
                        // Too long for a name but not a UUID; leave the player unresolved
                    }
                } else {
                    // A short key is a player name (old format)
                    offPlayer = Bukkit.getOfflinePlayer(rawKey);
                }

                String displayName = rawKey; // Falls back to the key if the player is null

                if (offPlayer != null) {
                    // Setting the owner lets the head show that player's skin.
                    meta.setOwningPlayer(offPlayer);
                    // Use the player's real name if known, otherwise the key (UUID or name)
                    if (offPlayer.getName() != null) {
                        displayName = offPlayer.getName();
                    }
                }

                meta.setDisplayName(ChatColor.GOLD + displayName);

                List<String> lore = new ArrayList<>();
                // The count is the size of the key's list, which is also what sortData orders by.
                lore.add(ChatColor.GRAY + "Infractions: " + ChatColor.RED + infractions.size());
                lore.add(ChatColor.YELLOW + "Left-Click to view details");
                lore.add(ChatColor.YELLOW + "Right-Click to remove them from the list");
                meta.setLore(lore);
                skull.setItemMeta(meta);
            }
            // addItem fills the lowest empty slot, so on this fresh inventory the entries land in
            // slots 0 to 44 in loop order, matching the listener's slot-to-index arithmetic.
            inventory.addItem(skull);
        }
        // Arrows are decided from the full key count, not just the entries on this page.
        addNavigationButtons(keys.size());
    }

    private void initializeDetailMenu() {
        // The target key must exist in allData; otherwise the menu stays empty, without arrows or
        // back button.
        List<AuditHandler.PlayerAuditData> infractions = allData.get(targetPlayerName);
        if (infractions == null) return;

        int startIndex = page * PAGE_SIZE;
        int endIndex = Math.min(startIndex + PAGE_SIZE, infractions.size());

        for (int i = startIndex; i < endIndex; i++) {
            AuditHandler.PlayerAuditData data = infractions.get(i);

            // Unknown ore names fall back to stone so the entry is still shown.
            Material mat = Material.matchMaterial(data.oreTypeMined);
            if (mat == null) mat = Material.STONE;

            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // Numbering uses the absolute index, so the first item on page 1 is Infraction
                // #46.
                meta.setDisplayName(ChatColor.AQUA + "Infraction #" + (i + 1));
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Type: " + ChatColor.WHITE + data.oreTypeMined);
                // The int casts truncate toward zero, so an x of -3.7 shows as -3.
                lore.add(ChatColor.GRAY + "Location: " + (int)data.mineLocation.getX() + ", " + (int)data.mineLocation.getY() + ", " + (int)data.mineLocation.getZ());
                lore.add("");
                lore.add(ChatColor.GREEN + "Click to Teleport");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inventory.addItem(item);
        }

        addNavigationButtons(infractions.size());

        // Back button (detail menu only)
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta meta = back.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "Back to Main Menu");
        back.setItemMeta(meta);
        // Slot 49 lies between the arrow slots 45 and 53, so the back button never overlaps
        // paging.
        inventory.setItem(49, back); // Bottom middle
    }

    /**
     * Slots 45 and 53 are fixed; the listener treats an arrow as paging only when it sits in
     * exactly these slots.
     */
    private void addNavigationButtons(int totalItems) {
        // Left arrow (slot 45)
        if (page > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta meta = prev.getItemMeta();
            meta.setDisplayName(ChatColor.YELLOW + "Previous Page");
            prev.setItemMeta(meta);
            inventory.setItem(45, prev);
        }

        // Right arrow (slot 53)
        if ((page + 1) * PAGE_SIZE < totalItems) {
            // A next page exists while the entries covered so far, (page + 1) * 45, are fewer than
            // totalItems: 45 items on page 0 give 45 < 45, false, so no arrow, while 46 items show
            // one.
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta meta = next.getItemMeta();
            meta.setDisplayName(ChatColor.YELLOW + "Next Page");
            next.setItemMeta(meta);
            inventory.setItem(53, next);
        }
    }

    /**
     * Sorts entries by list size, largest first, and collects them into a LinkedHashMap so that
     * order survives as key order; the merge function is never reached since the source keys are
     * already unique.
     */
    private Map<String, List<AuditHandler.PlayerAuditData>> sortData(Map<String, List<AuditHandler.PlayerAuditData>> input) {
        return input.entrySet()
                .stream()
                .sorted((e1, e2) -> Integer.compare(e2.getValue().size(), e1.getValue().size()))
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (e1, e2) -> e1,
                        LinkedHashMap::new
                ));
    }

    // Getters for Listener
    public int getPage() { return page; }
    public boolean isMainMenu() { return isMainMenu; }
    public String getTargetPlayerName() { return targetPlayerName; }
    /**
     * Returns the field itself, which the listener hands to the next AuditGUI it builds.
     */
    public Map<String, List<AuditHandler.PlayerAuditData>> getAllData() { return allData; }
}
