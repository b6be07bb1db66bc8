// Stand-in (stubs/) for the Bukkit API 1.21.1: only the members this project, bStats and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.rawSlot = slot;
        this.click = click;
        this.action = action;
    }

    /** The top inventory below its size, the player's own above it, null outside both. */
    public Inventory getClickedInventory() {
        int top = getView().getTopInventory().getSize();
        if (rawSlot < 0 || rawSlot >= top + 36) {
            return null;
        }
        return rawSlot < top ? getView().getTopInventory() : getView().getBottomInventory();
    }

    /** The slot within the clicked inventory: rows of the player's own come first, the hotbar last. */
    public int getSlot() {
        int top = getView().getTopInventory().getSize();
        return rawSlot < top ? rawSlot : (rawSlot - top < 27 ? rawSlot - top + 9 : rawSlot - top - 27);
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    public InventoryAction getAction() {
        return action;
    }
}
