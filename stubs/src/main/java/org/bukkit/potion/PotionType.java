/* Stand-in for the Minecraft server's Bukkit API: a few of the base types a potion is brewed as. */
package org.bukkit.potion;

public enum PotionType {
    /**
     * Fewer constants than Bukkit's enum.
     */
    UNCRAFTABLE, WATER, AWKWARD, SPEED, REGEN, STRENGTH, NIGHT_VISION
}
