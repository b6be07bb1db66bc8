// Stand-in (stubs/) for the Bukkit API 1.21.1: only the members this project, bStats and the stand-in server call.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    SHIFT_LEFT,
    DOUBLE_CLICK;

    public boolean isShiftClick() {
        return this == SHIFT_LEFT;
    }
}
