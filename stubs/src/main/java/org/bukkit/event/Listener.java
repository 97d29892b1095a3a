/* Stand-in for the Minecraft server's Bukkit API: a holder of @EventHandler methods. */
package org.bukkit.event;

public interface Listener {
}
