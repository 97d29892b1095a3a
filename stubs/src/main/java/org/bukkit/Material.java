/* Stand-in for the Minecraft server's Bukkit API: the item types that the plug-in names, and a few common ones. */
package org.bukkit;

public enum Material {
    STONE,
    DIAMOND,
    DIAMOND_SWORD,
    ENCHANTED_BOOK,
    POTION,
    LEATHER_HELMET,
    LEATHER_CHESTPLATE,
    LEATHER_LEGGINGS,
    LEATHER_BOOTS
}
