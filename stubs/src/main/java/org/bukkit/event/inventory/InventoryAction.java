// Stand-in (stubs/) for the Bukkit API 1.21.1: only the members this project, bStats and the stand-in server call.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL,
    MOVE_TO_OTHER_INVENTORY,
    COLLECT_TO_CURSOR
}
