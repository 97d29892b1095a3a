/* Stand-in for the Minecraft server (net.minecraft.server): what every version's ItemStack holds, a copy of the item and its tag. */
package net.minecraft.server;

import org.bukkit.inventory.ItemStack;

public abstract class Stack<C extends Tag> {

    private final ItemStack item;
    private C tag;

    protected Stack(ItemStack item, C tag) {
        this.item = new ItemStack(item);
        this.tag = tag;
    }

    /** The item as it was copied; the tag holds its enchantments. */
    public ItemStack getItem() {
        return item;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public C getTag() {
        return tag;
    }

    public void setTag(C tag) {
        this.tag = tag;
    }
}
