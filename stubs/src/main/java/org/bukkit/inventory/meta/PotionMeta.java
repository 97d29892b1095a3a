/* Stand-in for the Minecraft server's Bukkit API: a potion's base data and custom effects. */
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;

public interface PotionMeta extends ItemMeta {

    void setBasePotionData(PotionData data);

    PotionData getBasePotionData();

    boolean addCustomEffect(PotionEffect effect, boolean overwrite);

    List<PotionEffect> getCustomEffects();
}
