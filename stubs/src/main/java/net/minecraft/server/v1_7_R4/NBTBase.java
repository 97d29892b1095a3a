/* Stand-in for the Minecraft server's net.minecraft.server v1_7_R4: any NBT tag. */
package net.minecraft.server.v1_7_R4;

public abstract class NBTBase extends net.minecraft.server.Tag {
}
