/* Stand-in for the Minecraft server's Bukkit API: what an inventory belongs to. */
package org.bukkit.inventory;

public interface InventoryHolder {
}
