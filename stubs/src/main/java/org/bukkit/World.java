/* Stand-in for the Minecraft server's Bukkit API: a world, known by its name. */
package org.bukkit;

public interface World {

    String getName();
}
