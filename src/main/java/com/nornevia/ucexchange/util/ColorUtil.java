package com.nornevia.ucexchange.util;

import org.bukkit.ChatColor;

public final class ColorUtil {
    private ColorUtil() {
    }

    /**
     * Turns '&' colour codes into the server's; a null text becomes an empty string.
     */
    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }
}
