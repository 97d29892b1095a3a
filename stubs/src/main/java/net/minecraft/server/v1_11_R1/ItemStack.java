/* Stand-in for the Minecraft server's net.minecraft.server v1_11_R1: an item with its NBT tag. */
package net.minecraft.server.v1_11_R1;

public class ItemStack extends net.minecraft.server.Stack<NBTTagCompound> {

    public ItemStack(org.bukkit.inventory.ItemStack item, NBTTagCompound tag) {
        super(item, tag);
    }
}
