/* Stand-in for the Minecraft server's net.minecraft.server v1_8_R3: an NBT list. */
package net.minecraft.server.v1_8_R3;

public class NBTTagList extends NBTBase {
}
