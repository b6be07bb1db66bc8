package com.nornevia.ucexchange.menu;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Catches click and drag events while a player has this plugin's menu open.
 */
public final class MenuListener implements Listener {

    private final ExchangeMenu exchangeMenu;

    public MenuListener(ExchangeMenu exchangeMenu) {
        this.exchangeMenu = exchangeMenu;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Only acts while the exchange menu is the top inventory.
        if (!(event.getView().getTopInventory().getHolder() instanceof ExchangeMenu.ExchangeMenuHolder)) {
            return;
        }

        // Clicks in the player's own inventory or outside the window pass through uncancelled,
        // except shift-clicks and double-clicks, which would move items into or out of the menu.
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) {
            if (event.isShiftClick() || event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
                event.setCancelled(true);
            }
            return;
        }

        // Cancelled before the trade runs so offer icons and filler can never be taken.
        event.setCancelled(true);
        exchangeMenu.handleClick(player, event.getView().getTopInventory(), event.getSlot(), event.isShiftClick());
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Any drag is blocked while the menu is open, including drags touching only the player's
        // inventory.
        if (event.getView().getTopInventory().getHolder() instanceof ExchangeMenu.ExchangeMenuHolder) {
            event.setCancelled(true);
        }
    }
}
