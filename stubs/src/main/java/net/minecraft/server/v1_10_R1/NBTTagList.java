/* Stand-in for the Minecraft server's net.minecraft.server v1_10_R1: an NBT list. */
package net.minecraft.server.v1_10_R1;

public class NBTTagList extends NBTBase {
}
