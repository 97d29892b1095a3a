/* Stand-in for the Minecraft server's Bukkit API: a player's record, online or not. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();

    boolean isOp();
}
