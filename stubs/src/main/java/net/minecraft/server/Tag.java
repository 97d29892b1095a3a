/*
 * Stand-in for the Minecraft server (net.minecraft.server): the NBT data that every version's NBTBase,
 * NBTTagCompound and NBTTagList hold, and the way an item's enchantments pass between its meta and its
 * tag's "ench" list, which every version's CraftItemStack takes.
 */
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.craftbukkit.CraftMetaItem;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public abstract class Tag {

    /** A compound's entries by name: tags, or a list element's values. */
    protected final Map<String, Object> entries = new LinkedHashMap<>();
    /** A list's elements. */
    protected final List<Tag> elements = new ArrayList<>();

    /**
     * Puts the item's "ench" list into the compound, with an element of "id" and "lvl" for each
     * enchantment, and gives the compound; null when the item has no such list.
     */
    public static <C extends Tag> C withEnchantments(ItemStack item, C compound, Tag list) {
        Map<Enchantment, Integer> enchants = ((CraftMetaItem) item.getItemMeta()).getEnchantList();
        if (enchants == null) {
            return null;
        }
        for (Map.Entry<Enchantment, Integer> enchant : enchants.entrySet()) {
            Tag element = new Tag() { };
            // Stores the enchantment's name as "id", whereas the game's "ench" list holds a
            // numeric id.
            element.entries.put("id", enchant.getKey().getName());
            element.entries.put("lvl", enchant.getValue().shortValue());
            list.elements.add(element);
        }
        compound.entries.put("ench", list);
        return compound;
    }

    /** Gives the item the enchantments of the tag's "ench" list, and no such list when the tag holds none; gives the item. */
    public static ItemStack readEnchantments(ItemStack item, Tag compound) {
        Object list = compound == null ? null : compound.entries.get("ench");
        Map<Enchantment, Integer> enchants = null;
        if (list instanceof Tag) {
            enchants = new LinkedHashMap<>();
            for (Tag element : ((Tag) list).elements) {
                enchants.put(Enchantment.getByName((String) element.entries.get("id")), ((Short) element.entries.get("lvl")).intValue());
            }
        }
        CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
        meta.setEnchantList(enchants);
        item.setItemMeta(meta);
        return item;
    }
}
