// Stand-in (stubs/) for the Bukkit API 1.21.1: only the members this project, bStats and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;

public interface Player extends HumanEntity, OfflinePlayer {
    Location getLocation();

    World getWorld();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
