/* Stand-in for the Minecraft server's net.minecraft.server v1_9_R2: any NBT tag. */
package net.minecraft.server.v1_9_R2;

public abstract class NBTBase extends net.minecraft.server.Tag {
}
