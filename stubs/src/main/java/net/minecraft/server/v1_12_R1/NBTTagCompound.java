/* Stand-in for the Minecraft server's net.minecraft.server v1_12_R1: an NBT compound of named tags. */
package net.minecraft.server.v1_12_R1;

public class NBTTagCompound extends NBTBase {

    public void set(String key, NBTBase value) {
        entries.put(key, value);
    }

    public NBTBase get(String key) {
        return (NBTBase) entries.get(key);
    }
}
