/*
 * Abstracts scheduling so callers can queue repeating tasks or delayed tasks bound to one player.
 */
package com.nornevia.ucexchange.platform;

import org.bukkit.entity.Player;

public interface PlatformScheduler {
    void runRepeating(Runnable task, long delayTicks, long periodTicks);
    void runPlayerLater(Player player, Runnable task, long delayTicks);
}
