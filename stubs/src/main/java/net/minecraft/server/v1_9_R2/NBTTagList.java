/* Stand-in for the Minecraft server's net.minecraft.server v1_9_R2: an NBT list. */
package net.minecraft.server.v1_9_R2;

public class NBTTagList extends NBTBase {
}
