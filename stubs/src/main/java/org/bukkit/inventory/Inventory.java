/* Stand-in for the Minecraft server's Bukkit API: an inventory of numbered slots. */
package org.bukkit.inventory;

public interface Inventory {

    int getSize();

    /** The title. */
    String getName();

    /** A copy of every slot's item, null for an empty slot. */
    ItemStack[] getContents();

    void setItem(int slot, ItemStack item);
}
