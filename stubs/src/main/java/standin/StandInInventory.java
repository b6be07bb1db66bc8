// Stand-in (stubs/): a plain server that hosts the plug-in as a Minecraft server would; not part of the plug-in.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A chest-like inventory, or a player's: 36 storage slots (0 is the main hand), 4 armour slots, 40 the off hand.
 */
public final class StandInInventory implements PlayerInventory {
    public static final int OFF_HAND = 40;

    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;

    public record View(Inventory getTopInventory, Inventory getBottomInventory, HumanEntity getPlayer, String getTitle)
        implements InventoryView {
    }

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(items, storageSize());
    }

    private int storageSize() {
        return holder instanceof Player ? 36 : items.length;
    }

    /** Tops up similar stacks, then fills empty storage slots, each up to 64; gives back what does not fit. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            // A null stack throws NullPointerException here; Bukkit rejects it with
            // IllegalArgumentException.
            int left = stacks[i].getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                    ItemStack current = items[slot];
                    if (pass == 0 ? stacks[i].isSimilar(current) : current == null) {
                        int amount = current == null ? 0 : current.getAmount();
                        int moved = Math.min(left, stacks[i].getMaxStackSize() - amount);
                        if (moved > 0) {
                            ItemStack placed = stacks[i].clone();
                            placed.setAmount(amount + moved);
                            items[slot] = placed;
                            left -= moved;
                        }
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(left);
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItemInMainHand() {
        // Always slot 0 here; Bukkit's main hand is whichever hotbar slot the player has selected.
        return items[0] == null ? new ItemStack(Material.AIR) : items[0];
    }

    @Override
    public ItemStack getItemInOffHand() {
        return items[OFF_HAND] == null ? new ItemStack(Material.AIR) : items[OFF_HAND];
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }
}
