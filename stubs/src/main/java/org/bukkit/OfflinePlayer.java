// Stand-in (stubs/) for the Bukkit API 1.21.1: only the members this project, bStats and the stand-in server call.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOp();
}
