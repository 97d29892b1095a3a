/*
 * Stand-in for the Minecraft server (CraftBukkit): the meta of every item, with its name, lore, enchantments,
 * a book's stored enchantments, a potion's base data and custom effects, and leather armour's colour.
 */
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Color;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

/**
 * One meta class serves every item, so any item's meta casts to potion, book and leather meta,
 * unlike the real per-type classes.
 */
public final class CraftMetaItem implements PotionMeta, EnchantmentStorageMeta, LeatherArmorMeta, Cloneable {

    /** The colour of leather armour that was never dyed. */
    private static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(160, 101, 64);

    private String displayName;
    private List<String> lore;
    /** The item tag's "ench" list: null when the tag holds none, empty when the item only glows. */
    private Map<Enchantment, Integer> enchantList;
    private Map<Enchantment, Integer> storedEnchants = new LinkedHashMap<>();
    private PotionData basePotionData = new PotionData(PotionType.UNCRAFTABLE, false, false);
    private List<PotionEffect> customEffects = new ArrayList<>();
    private Color color = DEFAULT_LEATHER_COLOR;

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    /**
     * Every level is stored, as the restriction flag is ignored; the real meta refuses a level
     * outside the enchantment's range unless the flag is true.
     */
    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (enchantList == null) {
            enchantList = new LinkedHashMap<>();
        }
        return put(enchantList, enchantment, level);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return enchantList == null ? Collections.<Enchantment, Integer>emptyMap() : new LinkedHashMap<>(enchantList);
    }

    /**
     * Not in Bukkit's API: tells an absent enchantment list from an empty one.
     */
    public Map<Enchantment, Integer> getEnchantList() {
        return enchantList == null ? null : new LinkedHashMap<>(enchantList);
    }

    public void setEnchantList(Map<Enchantment, Integer> enchantList) {
        this.enchantList = enchantList == null ? null : new LinkedHashMap<>(enchantList);
    }

    /**
     * The flag is ignored here as well.
     */
    @Override
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return put(storedEnchants, enchantment, level);
    }

    @Override
    public Map<Enchantment, Integer> getStoredEnchants() {
        return new LinkedHashMap<>(storedEnchants);
    }

    @Override
    public void setBasePotionData(PotionData data) {
        basePotionData = data;
    }

    @Override
    public PotionData getBasePotionData() {
        return basePotionData;
    }

    @Override
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (int i = 0; i < customEffects.size(); i++) {
            if (customEffects.get(i).getType() == effect.getType()) {
                if (overwrite) {
                    customEffects.set(i, effect);
                }
                return overwrite;
            }
        }
        return customEffects.add(effect);
    }

    @Override
    public List<PotionEffect> getCustomEffects() {
        return new ArrayList<>(customEffects);
    }

    @Override
    public void setColor(Color color) {
        this.color = color == null ? DEFAULT_LEATHER_COLOR : color;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.setLore(lore);
            copy.setEnchantList(enchantList);
            copy.storedEnchants = new LinkedHashMap<>(storedEnchants);
            copy.customEffects = new ArrayList<>(customEffects);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean put(Map<Enchantment, Integer> enchants, Enchantment enchantment, int level) {
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }
}
