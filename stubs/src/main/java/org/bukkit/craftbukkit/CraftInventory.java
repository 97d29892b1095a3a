/* Stand-in for the Minecraft server (CraftBukkit): an inventory with a title and a number of slots. */
package org.bukkit.craftbukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class CraftInventory implements Inventory {

    private final String title;
    private final ItemStack[] items;

    /**
     * Takes any size; the real server refuses chest sizes that are not multiples of 9.
     */
    public CraftInventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = items[i] == null ? null : new ItemStack(items[i]);
        }
        return contents;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null ? null : new ItemStack(item);
    }
}
