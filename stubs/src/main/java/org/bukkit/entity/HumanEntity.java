/* Stand-in for the Minecraft server's Bukkit API: a human in the world, who can have an inventory open. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends CommandSender {

    /** Shows the inventory; an inventory already open is closed first. */
    InventoryView openInventory(Inventory inventory);

    /** The open inventory, or null when none is open. */
    InventoryView getOpenInventory();

    void closeInventory();
}
