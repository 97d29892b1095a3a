/* Stand-in for the Minecraft server's net.minecraft.server v1_8_R1: any NBT tag. */
package net.minecraft.server.v1_8_R1;

public abstract class NBTBase extends net.minecraft.server.Tag {
}
