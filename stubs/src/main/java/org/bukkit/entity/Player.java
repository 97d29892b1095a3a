/* Stand-in for the Minecraft server's Bukkit API: a player on the server. */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;

public interface Player extends HumanEntity, OfflinePlayer {

    String getName();

    World getWorld();
}
