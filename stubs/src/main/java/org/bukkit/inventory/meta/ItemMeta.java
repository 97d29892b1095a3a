/* Stand-in for the Minecraft server's Bukkit API: an item's name, lore and enchantments. */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface ItemMeta {

    /** The display name, or null when there is none. */
    String getDisplayName();

    void setDisplayName(String name);

    /** The lore, or null when there is none. */
    List<String> getLore();

    void setLore(List<String> lore);

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    Map<Enchantment, Integer> getEnchants();
}
