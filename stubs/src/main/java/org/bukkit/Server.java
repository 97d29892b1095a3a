/* Stand-in for the Minecraft server's Bukkit API: the server that the Bukkit statics reach. */
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only some of Bukkit's Server methods; plug-in code calling others will not compile
 * against this stub.
 */
public interface Server {

    int broadcastMessage(String message);

    String getBukkitVersion();

    String getVersion();

    Player getPlayer(String name);

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    World getWorld(String name);

    /** The worlds, the main one first. */
    List<World> getWorlds();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    BukkitScheduler getScheduler();

    PluginCommand getPluginCommand(String name);
}
