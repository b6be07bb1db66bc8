/*
 * Registers a PlaceholderAPI expansion under the identifier "ucexchange" that resolves
 * placeholders such as %ucexchange_next_rotation% from the offer manager and the plugin config.
 * Each request re-reads its source, so config changes show up without re-registering.
 */
package com.nornevia.ucexchange.placeholder;

import com.nornevia.ucexchange.UCExchangePlugin;
import com.nornevia.ucexchange.util.ColorUtil;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UCExchangePlaceholders extends PlaceholderExpansion {

    private final UCExchangePlugin plugin;

    public UCExchangePlaceholders(UCExchangePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "ucexchange";
    }

    @Override
    public @NotNull String getAuthor() {
        return "Example Team";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        // Params are lower-cased first, so "NEXT_ROTATION" resolves like "next_rotation". The
        // player is not used, so every player sees the same values. Unknown params return null,
        // which PlaceholderAPI treats as unresolved.
        return switch (params.toLowerCase()) {
            case "next_rotation" -> plugin.getOfferManager().getFormattedNextRotation();
            case "last_rotation" -> plugin.getOfferManager().getFormattedLastRotation();
            case "auto_rotate_hours" -> String.valueOf(plugin.getConfig().getInt("general.auto-rotate-hours", 24));
            case "menu_title" -> ColorUtil.color(plugin.getConfig().getString("general.menu-title", "&8Daily Market"));
            case "webhook_enabled" -> String.valueOf(plugin.getConfig().getBoolean("webhook.enabled", false));
            case "version" -> plugin.getDescription().getVersion();
            // Counts the entries in the configured slot list, and gives 0 when the key is absent.
            case "money_slots_count" -> String.valueOf(plugin.getConfig().getIntegerList("general.money-slots").size());
            case "rare_slots_count" -> String.valueOf(plugin.getConfig().getIntegerList("general.rare-slots").size());
            case "shift_click_max" -> String.valueOf(plugin.getConfig().getBoolean("general.shift-click-trades-max", true));
            default -> null;
        };
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }
}
