/* Stand-in for the Minecraft server's Bukkit API: a few potion effect types, found by name. */
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

/**
 * Only four types exist, and getByName is case-sensitive, whereas Bukkit lowercases the name
 * before lookup.
 */
public final class PotionEffectType {

    private static final Map<String, PotionEffectType> BY_NAME = new HashMap<>();

    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION");
    public static final PotionEffectType INCREASE_DAMAGE = new PotionEffectType("INCREASE_DAMAGE");
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("NIGHT_VISION");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    public static PotionEffectType getByName(String name) {
        return BY_NAME.get(name);
    }
}
