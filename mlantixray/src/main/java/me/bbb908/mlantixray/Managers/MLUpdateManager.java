/*
 * Offers a one-time in-game choice to replace the stored ML weight files when the ML-Version saved
 * in config differs from ConfigHandler's CurrentMLVer. When a player with max.update joins,
 * onPlayerJoin opens a nine-slot GUI from openUpdateGUI, and onInventoryClick recognises that GUI
 * by its title and acts on the clicked pane's display name. Accepting runs performUpdate, which
 * saves the version and the bundled weight strings through ConfigHandler, while declining saves
 * only the version. Either way the stored version then matches, so later checks find no update.
 * ConfigHandler also uses the two static weight strings as defaults for newly created weight
 * files.
 */
package me.bbb908.mlantixray.Managers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class MLUpdateManager implements Listener {

    public final String NEW_ML_VERSION;
    private final ConfigHandler configHandler;
    private final JavaPlugin plugin;
    /**
     * Held per instance, so the prompt opens at most once per server run, even if the player
     * closes it without choosing.
     */
    private boolean updatePromptShown = false;
    public static String xrayWeights = "6352.761582556791,3397.178901740079,1.0,1656.5635467299828";
    public static String legitWeights = "-117.19777851169908,5356.25384945082,-4.711576317560477,432.89404436092406";

    public MLUpdateManager(JavaPlugin plugin, ConfigHandler configHandler) {
        this.plugin = plugin;
        this.configHandler = configHandler;
        this.NEW_ML_VERSION = configHandler.CurrentMLVer;
    }

    public boolean isUpdateAvailable() {
        String currentVersion = configHandler.getMLVersion();
        this.plugin.getLogger().info("Newest ML Ver: "+NEW_ML_VERSION+" Current ML Version: "+currentVersion);
        // Plain string inequality, with no ordering: a stored "1.0" against "2.0" counts as an
        // update, and so does the "." returned when the key is missing.
        return !NEW_ML_VERSION.equals(currentVersion);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        if (!updatePromptShown && player.hasPermission("max.update") && isUpdateAvailable()) {
            updatePromptShown = true;
            openUpdateGUI(player);
            plugin.getLogger().info("Requested update.");
        }
    }

    public void openUpdateGUI(Player player) {
        // This title is the only thing onInventoryClick uses to recognise the GUI, so both strings
        // have to stay identical.
        Inventory gui = Bukkit.createInventory(null, 9, ChatColor.GREEN + "ML Update Available");

        // Yes Item (Accept update)
        ItemStack yesItem = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
        ItemMeta yesMeta = yesItem.getItemMeta();
        yesMeta.setDisplayName(ChatColor.GREEN + "Update ML Data");
        yesItem.setItemMeta(yesMeta);

        // No Item (Decline update)
        ItemStack noItem = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta noMeta = noItem.getItemMeta();
        noMeta.setDisplayName(ChatColor.RED + "Keep current ML Data");
        noItem.setItemMeta(noMeta);

        gui.setItem(3, yesItem);
        gui.setItem(5, noItem);

        player.openInventory(gui);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();

        if (!event.getView().getTitle().equals(ChatColor.GREEN + "ML Update Available")) return;

        // Cancelled before the clicked item is inspected, so no click in this view can move items,
        // including clicks on empty slots.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        String displayName = clicked.getItemMeta().getDisplayName();

        // Panes are matched by substring of their display names, so those names have to keep the
        // phrases set in openUpdateGUI.
        if (displayName.contains("Update ML Data")) {
            performUpdate();
            player.sendMessage(ChatColor.GREEN + "ML data updated to version " + NEW_ML_VERSION + ".");
            player.closeInventory();
        } else if (displayName.contains("Keep current ML Data")) {
            player.sendMessage(ChatColor.YELLOW + "ML update skipped. If this was a mistake change the ML-Version in config to get the prompt again.");
            // Records the new version while leaving the weight files unchanged, so the prompt only
            // returns if ML-Version is edited.
            configHandler.setMLVersion(NEW_ML_VERSION);
            player.closeInventory();
        }
    }

    private void performUpdate() {
        configHandler.setMLVersion(NEW_ML_VERSION);
// Parse comma-separated strings into double lists manually

        List<Double> lweights = new ArrayList<>();
        List<Double> xweights = new ArrayList<>();
        for (String weight : legitWeights.split(",")) {
            lweights.add(Double.parseDouble(weight));
        }

        for (String weight : xrayWeights.split(",")) {
            xweights.add(Double.parseDouble(weight));
        }

        // Only the first four parsed values are used; a string with fewer than four would make get
        // throw.
        double[] lw = {lweights.get(0), lweights.get(1), lweights.get(2), lweights.get(3)};
        double[] xw = {xweights.get(0), xweights.get(1), xweights.get(2), xweights.get(3)};

        // saveWeights writes comma-joined values, which is the format loadWeights parses back.
        configHandler.saveLegitWeights(lw);
        configHandler.saveXrayWeights(xw);
        plugin.getLogger().info("ML data has been updated to version " + NEW_ML_VERSION);
    }
}
