// Stand-in (stubs/) for the Bukkit API 1.21.1: only the members this project, bStats and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        this.view = view;
        this.rawSlot = slot;
        this.click = click;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    /** The top inventory below its size, the player's own above it, null outside both. */
    public Inventory getClickedInventory() {
        int top = view.getTopInventory().getSize();
        if (rawSlot < 0 || rawSlot >= top + 36) {
            return null;
        }
        return rawSlot < top ? view.getTopInventory() : view.getBottomInventory();
    }

    /** The slot within the clicked inventory: rows of the player's own come first, the hotbar last. */
    public int getSlot() {
        int top = view.getTopInventory().getSize();
        return rawSlot < top ? rawSlot : (rawSlot - top < 27 ? rawSlot - top + 9 : rawSlot - top - 27);
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
