/* Stand-in for the Minecraft server's Bukkit API: leather armour's colour. */
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {

    void setColor(Color color);

    Color getColor();
}
