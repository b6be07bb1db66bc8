/*
 * Builds a PlatformScheduler as an anonymous class that hands each task to Bukkit's main-thread
 * scheduler under the given plugin, with delays counted in server ticks.
 */
package com.nornevia.ucexchange.platform;

import com.nornevia.ucexchange.UCExchangePlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Gives the PlatformScheduler over Bukkit's scheduler.
 */
public final class PlatformSchedulerFactory {
    private PlatformSchedulerFactory() {
    }

    public static PlatformScheduler create(UCExchangePlugin plugin) {
        return new PlatformScheduler() {
            @Override
            public void runRepeating(Runnable task, long delayTicks, long periodTicks) {
                // Runs after delayTicks and then every periodTicks; at 20 ticks a second, a period
                // of 20 runs once a second.
                Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks);
            }

            @Override
            public void runPlayerLater(Player player, Runnable task, long delayTicks) {
                Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
            }
        };
    }
}
