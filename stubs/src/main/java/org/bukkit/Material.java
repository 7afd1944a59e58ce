// Stand-in for Bukkit's Material (not Bukkit): the blocks and items the plugin and its console lines use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, IRON_ORE, GOLD_ORE, DIAMOND_ORE, ANCIENT_DEBRIS,
    DEEPSLATE_IRON_ORE, DEEPSLATE_GOLD_ORE, DEEPSLATE_DIAMOND_ORE, PLAYER_HEAD, ARROW, BARRIER,
    GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE;

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }

    /** Name in any case, with or without "minecraft:"; null when no material has it. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(key)) return material;
        }
        return null;
    }
}
