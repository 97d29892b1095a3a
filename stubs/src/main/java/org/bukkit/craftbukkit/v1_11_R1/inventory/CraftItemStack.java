/* Stand-in for the Minecraft server's CraftBukkit v1_11_R1: a Bukkit item as a net.minecraft.server item, whose tag holds its enchantments. */
package org.bukkit.craftbukkit.v1_11_R1.inventory;

import net.minecraft.server.Tag;
import net.minecraft.server.v1_11_R1.ItemStack;
import net.minecraft.server.v1_11_R1.NBTTagCompound;
import net.minecraft.server.v1_11_R1.NBTTagList;

public class CraftItemStack extends org.bukkit.inventory.ItemStack {

    private CraftItemStack(org.bukkit.inventory.ItemStack item) {
        super(item);
    }

    /** A copy of the item, with its enchantments in its tag's "ench" list. */
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) {
        return new ItemStack(item, Tag.withEnchantments(item, new NBTTagCompound(), new NBTTagList()));
    }

    /** The item back, with the enchantments of its tag as it was set. */
    public static CraftItemStack asCraftMirror(ItemStack item) {
        // Detached copy, unlike CraftBukkit, whose mirror writes changes through.
        return new CraftItemStack(Tag.readEnchantments(item.getItem(), item.getTag()));
    }
}
