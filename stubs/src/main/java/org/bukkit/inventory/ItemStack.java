/* Stand-in for the Minecraft server's Bukkit API: a stack of items with its type, amount, durability and meta. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftMetaItem;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private final int amount;
    private short durability;
    private CraftMetaItem meta = new CraftMetaItem();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack item) {
        this(item.type, item.amount);
        durability = item.durability;
        meta = item.meta.clone();
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    /** A copy of the item's meta; change it and hand it to setItemMeta. */
    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    /**
     * Always true; Bukkit gives false when meta doesn't suit the type.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? new CraftMetaItem() : ((CraftMetaItem) meta).clone();
        return true;
    }
}
