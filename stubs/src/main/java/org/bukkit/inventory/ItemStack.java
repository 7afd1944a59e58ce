// Stand-in for Bukkit's ItemStack (not Bukkit): a material with an optional copy of its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy, as Bukkit gives: changes count once set back with setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public void setItemMeta(ItemMeta meta) { this.meta = meta.clone(); }

    /** The slot line the host prints: MATERIAL "display name" lore | lore. */
    @Override
    public String toString() {
        ItemMeta m = getItemMeta();
        String lore = m.getLore() == null ? "" : " " + String.join(" | ", m.getLore());
        return type + " \"" + (m.getDisplayName() == null ? "" : m.getDisplayName()) + "\"" + lore;
    }
}
