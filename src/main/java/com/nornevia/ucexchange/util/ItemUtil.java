package com.nornevia.ucexchange.util;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Counting, fitting and removing items in an inventory.
 */
public final class ItemUtil {
    private ItemUtil() {
    }

    public static int countMaterial(Inventory inventory, Material material) {
        int total = 0;
        for (ItemStack stack : inventory.getContents()) {
            if (stack != null && stack.getType() == material) {
                total += stack.getAmount();
            }
        }
        return total;
    }

    /**
     * Whether addItem would take the whole stack: room on similar stacks and in empty storage slots.
     */
    public static boolean canFit(Inventory inventory, ItemStack item) {
        int max = item.getMaxStackSize();
        int room = 0;
        for (ItemStack stack : inventory.getStorageContents()) {
            if (stack == null || stack.getType() == Material.AIR) {
                room += max;
            } else if (stack.isSimilar(item)) {
                room += Math.max(0, max - stack.getAmount());
            }
        }
        return room >= item.getAmount();
    }

    /**
     * Takes amount items of the material; with fewer present, nothing is taken and false is returned.
     */
    public static boolean removeMaterial(Inventory inventory, Material material, int amount) {
        if (countMaterial(inventory, material) < amount) {
            return false;
        }
        ItemStack[] contents = inventory.getContents();
        int left = amount;
        for (int slot = 0; slot < contents.length && left > 0; slot++) {
            ItemStack stack = contents[slot];
            if (stack == null || stack.getType() != material) {
                continue;
            }
            int taken = Math.min(left, stack.getAmount());
            left -= taken;
            if (taken == stack.getAmount()) {
                inventory.setItem(slot, null);
            } else {
                stack.setAmount(stack.getAmount() - taken);
                inventory.setItem(slot, stack);
            }
        }
        return true;
    }
}
