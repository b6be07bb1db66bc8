// Stand-in (stubs/) for the Bukkit API 1.21.1: only the members this project, bStats and the stand-in server call.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** Every material stacks to 64 here. */
    public int getMaxStackSize() {
        return 64;
    }

    /** A copy of the meta, or null for air, as Bukkit gives. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : (meta == null ? new Meta() : meta.copy());
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((Meta) itemMeta).copy();
        return true;
    }

    /**
     * An empty meta given to setItemMeta still differs here from no meta, so such a stack is not
     * similar to a fresh one, whereas Bukkit treats an empty meta as none.
     */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && stack.type == type && Objects.equals(stack.meta, meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    private static final class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;
        private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

        Meta copy() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.setLore(lore);
            copy.flags.addAll(flags);
            return copy;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void addItemFlags(ItemFlag... itemFlags) {
            flags.addAll(List.of(itemFlags));
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Meta that && Objects.equals(displayName, that.displayName)
                && Objects.equals(lore, that.lore) && flags.equals(that.flags);
        }

        @Override
        public int hashCode() {
            return Objects.hash(displayName, lore, flags);
        }
    }
}
