// Stand-in (stubs/) for the Bukkit API 1.21.1: only the members this project, bStats and the stand-in server call.
package org.bukkit;

import java.util.Locale;

/**
 * Holds only a few materials, so matchMaterial gives null for most names Bukkit would match.
 */
public enum Material {
    AIR, STONE, COBBLESTONE, DIRT, SAND, GRAVEL, OAK_LOG, OAK_PLANKS, WHEAT, CARROT, POTATO, BEETROOT, PUMPKIN,
    MELON_SLICE, SUGAR_CANE, APPLE, GOLDEN_APPLE, ROTTEN_FLESH, BONE, STRING, GUNPOWDER, SPIDER_EYE, ENDER_PEARL,
    COAL, IRON_INGOT, GOLD_INGOT, COPPER_INGOT, REDSTONE, LAPIS_LAZULI, DIAMOND, EMERALD, NETHERITE_SCRAP,
    NETHERITE_INGOT, EXPERIENCE_BOTTLE, NAME_TAG, SADDLE, TOTEM_OF_UNDYING, ENCHANTED_GOLDEN_APPLE, BOOK, CLOCK,
    CHEST, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, DIAMOND_SWORD;

    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
