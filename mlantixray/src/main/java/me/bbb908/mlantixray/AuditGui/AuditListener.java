/*
 * Handles clicks in audit inventories, recognised by an AuditGUI holder, and cancels every one so
 * no item can be taken or moved. The clicked item picks the action: arrows page within the same
 * mode, the barrier leaves a detail view, and a head opens details on left click or drops the key
 * on right click. A content slot in a detail view teleports the player to that infraction. Each
 * move opens a new AuditGUI from the holder's page, target and data map, and only a removal
 * reloads data from the audit handler.
 */
package me.bbb908.mlantixray.AuditGui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.bbb908.mlantixray.MLAntiXray;
import me.bbb908.mlantixray.Managers.AuditHandler;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class AuditListener implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // getInventory is the view's top inventory, so this also matches clicks made in the
        // player's own inventory below it, and those are cancelled too.
        if (!(event.getInventory().getHolder() instanceof AuditGUI)) return;

        event.setCancelled(true); // Never let items be moved

        Player player = (Player) event.getWhoClicked();
        AuditGUI holder = (AuditGUI) event.getInventory().getHolder();
        ItemStack clickedItem = event.getCurrentItem();

        // Do nothing if the clicked slot is empty or air
        if (clickedItem == null || clickedItem.getType() == Material.AIR) return;

        // === NAVIGATION BUTTONS (page change) ===
        if (clickedItem.getType() == Material.ARROW) {
            // The target page is not range-checked here; the arrows only exist when a page exists
            // in that direction.
            if (event.getSlot() == 45) { // Previous page
                int currentPage = holder.getPage();
                int targetPage = currentPage - 1;

                if (holder.isMainMenu()) {
                    // Paging keeps the mode: the two-argument constructor rebuilds a main menu,
                    // the three-argument one a detail view for the same target.
                    player.openInventory(new AuditGUI(targetPage, holder.getAllData()).getInventory());
                } else {
                    player.openInventory(new AuditGUI(targetPage, holder.getTargetPlayerName(), holder.getAllData()).getInventory());
                }

            } else if (event.getSlot() == 53) { // Next page
                int currentPage = holder.getPage();
                int targetPage = currentPage + 1;

                if (holder.isMainMenu()) {
                    player.openInventory(new AuditGUI(targetPage, holder.getAllData()).getInventory());
                } else {
                    player.openInventory(new AuditGUI(targetPage, holder.getTargetPlayerName(), holder.getAllData()).getInventory());
                }
            }
            return;
        }

        // === BACK BUTTON (barrier, detail menu only) ===
        if (clickedItem.getType() == Material.BARRIER && !holder.isMainMenu()) {
            // Going back always returns to page 0
            player.openInventory(new AuditGUI(0, holder.getAllData()).getInventory());
            return;
        }

        // === MAIN MENU ACTIONS (player heads) ===
        if (holder.isMainMenu()) {
            if (clickedItem.getType() == Material.PLAYER_HEAD) {

                // All keys (UUID or name) of the map, in display order
                List<String> keys = new ArrayList<>(holder.getAllData().keySet());

                if (event.isLeftClick()) {
                    // Left click -> open details
                    int slot = event.getSlot();
                    // The key list follows the GUI's loop order because both read the holder's
                    // LinkedHashMap; example: page 1, slot 4 gives 45 + 4 = 49, the 50th key.
                    int index = (holder.getPage() * AuditGUI.PAGE_SIZE) + slot;

                    if (index < keys.size()) {
                        String correctMapKey = keys.get(index);
                        // Details always open on their first page.
                        player.openInventory(new AuditGUI(0, correctMapKey, holder.getAllData()).getInventory());
                    }

                } else if (event.isRightClick()) {
                    // Right click -> remove from the audit list
                    int slot = event.getSlot();
                    int index = (holder.getPage() * AuditGUI.PAGE_SIZE) + slot;

                    if (index < keys.size()) {
                        String correctMapKey = keys.get(index);

                        // The removal goes through the static plugin instance, so onEnable must
                        // have run for auditHandler to be set.
                        MLAntiXray.instance.auditHandler.removeUserFromAudit(correctMapKey);

                        HashMap<String, List<AuditHandler.PlayerAuditData>> data =
                                MLAntiXray.instance.auditHandler.getInfractionData();

                        // The new view is built from data read fresh from the handler rather than
                        // the holder's map, so the removed key is gone, and it restarts at page 0.
                        AuditGUI gui = new AuditGUI(0, data);
                        player.openInventory(gui.getInventory());
                    }
                }
            }

            // === DETAIL MENU ACTIONS (teleport) ===
        } else {
            // Only content slots (0-44)
            if (event.getSlot() >= 45) return;

            int slot = event.getSlot();
            // Example: page 2, slot 10 gives 90 + 10 = 100, the entry the GUI labelled Infraction
            // #101.
            int index = holder.getPage() * AuditGUI.PAGE_SIZE + slot;

            // The list is looked up again by target key; a missing key or an index past the list
            // end does nothing.
            List<AuditHandler.PlayerAuditData> infractions = holder.getAllData().get(holder.getTargetPlayerName());
            if (infractions != null && index < infractions.size()) {
                AuditHandler.PlayerAuditData data = infractions.get(index);
                player.teleport(data.mineLocation);
                player.sendMessage(ChatColor.GREEN + "Teleported to infraction location.");
            }
        }
    }
}
