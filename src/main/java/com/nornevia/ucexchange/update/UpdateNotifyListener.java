/*
 * Each time a player joins, schedules the update notice for that player 40 ticks later through the
 * plugin's platform scheduler; notifyPlayer then decides whether anything is actually sent.
 */
package com.nornevia.ucexchange.update;

import com.nornevia.ucexchange.UCExchangePlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class UpdateNotifyListener implements Listener {
    private final UCExchangePlugin plugin;
    private final UpdateChecker updateChecker;

    public UpdateNotifyListener(UCExchangePlugin plugin, UpdateChecker updateChecker) {
        this.plugin = plugin;
        this.updateChecker = updateChecker;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getPlatformScheduler().runPlayerLater(event.getPlayer(), () -> updateChecker.notifyPlayer(event.getPlayer()), 40L);
    }
}
