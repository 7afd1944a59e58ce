// Stand-in for Bukkit's InventoryView (not Bukkit): what a player sees of an open inventory.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) { this.top = top; }

    public String getTitle() { return top.getTitle(); }
}
