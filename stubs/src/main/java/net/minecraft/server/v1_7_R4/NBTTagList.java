/* Stand-in for the Minecraft server's net.minecraft.server v1_7_R4: an NBT list. */
package net.minecraft.server.v1_7_R4;

public class NBTTagList extends NBTBase {
}
