/*
 * Checks that a vault's items are written to StoredVaults/<uuid>.yml when the viewer closes it and
 * come back when it is reopened. One test fixes the stored text for plain items. Another puts a
 * named, lored, enchanted sword, an enchanted book, a potion, dyed leather and an item with an
 * empty enchantment list through a save and reopen on each server version. The last test changes
 * the owner's vaultsize node between and during openings and expects no item to be lost.
 */
package me.renvanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.CraftMetaItem;
import org.bukkit.craftbukkit.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class VaultTest extends ServerTest {

    @Test
    void closingSavesTheItemsAndReopeningShowsThemInTheirSlots() {
        CraftPlayer alice = server.join("Alice");
        server.grant("Alice", "kzvault.maxvaults.2");
        type(alice, "pv 2");
        // Slots 0 and 5 are filled, leaving slots 1 to 4 empty.
        open(alice).setItem(0, new ItemStack(Material.DIAMOND, 3));
        open(alice).setItem(5, new ItemStack(Material.STONE, 1));
        alice.closeInventory();

        FileConfiguration stored = stored(alice);
        // Each item becomes one entry of nine semicolon-separated fields, starting with material
        // and amount. Empty slots add nothing, and an EX;5 entry stands between the diamond and
        // the stone at slot 5.
        assertEquals(Arrays.asList("DIAMOND;3;0;null;null;null;null;null;false", "EX;5", "STONE;1;0;null;null;null;null;null;false"),
                stored.getStringList("Vault.2.Stored"));
        // Opened reads false once the vault is closed.
        assertFalse(stored.getBoolean("Vault.2.Opened"));
        type(alice, "pv 2");
        ItemStack[] items = open(alice).getContents();
        assertEquals(Material.DIAMOND, items[0].getType());
        assertEquals(3, items[0].getAmount());
        assertEquals(Material.STONE, items[5].getType());
        // An empty slot reads back as null.
        assertNull(items[1]);
    }

    /** Each version has its own Vault class; from 1.9 on a potion's base type is in its base data, not in its durability. */
    @ParameterizedTest
    @CsvSource({"1.7, false", "1.8, false", "1.8.3, false", "1.8.6, false", "1.9.2, true", "1.9.4, true", "1.10, true", "1.11.1, true",
            "1.12.1, true"})
    void itemDataSurvivesSaveAndReopen(String version, boolean basePotionData) throws Exception {
        // Restarts the server as this version after clearing plugins/KZVaults, so both the save
        // and the read run under it.
        start(version);
        // The name and lore hold the semicolon that separates stored fields, backslashes and the
        // text EX, and are expected back unchanged.
        String name = "Blade;of\\Dawn EX";
        List<String> lore = Arrays.asList("first;line\\", "second line");
        CraftPlayer alice = server.join("Alice");
        // As an operator, Alice needs no maxvaults node to open vault 1.
        server.setOp("Alice");
        type(alice, "pv 1");

        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD, 1);
        sword.setDurability((short) 7);
        ItemMeta swordMeta = sword.getItemMeta();
        swordMeta.setDisplayName(name);
        swordMeta.setLore(lore);
        swordMeta.addEnchant(Enchantment.DAMAGE_ALL, 5, true);
        sword.setItemMeta(swordMeta);
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK, 1);
        EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) book.getItemMeta();
        bookMeta.addStoredEnchant(Enchantment.DURABILITY, 3, true);
        book.setItemMeta(bookMeta);
        ItemStack potion = new ItemStack(Material.POTION, 1);
        PotionMeta potionMeta = (PotionMeta) potion.getItemMeta();
        potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.SPEED, 200, 1), true);
        // Before 1.9 there is no base potion data, so only the custom effect is checked for those
        // versions.
        if (basePotionData) {
            potionMeta.setBasePotionData(new PotionData(PotionType.STRENGTH, false, true));
        }
        potion.setItemMeta(potionMeta);
        ItemStack chestplate = new ItemStack(Material.LEATHER_CHESTPLATE, 1);
        LeatherArmorMeta leatherMeta = (LeatherArmorMeta) chestplate.getItemMeta();
        leatherMeta.setColor(Color.fromRGB(10, 20, 30));
        chestplate.setItemMeta(leatherMeta);
        ItemStack glowing = new ItemStack(Material.STONE, 16);
        CraftMetaItem glowingMeta = (CraftMetaItem) glowing.getItemMeta();
        // An empty enchantment list is not the same as none: it is expected back as an empty map,
        // not null.
        glowingMeta.setEnchantList(Collections.<Enchantment, Integer>emptyMap());
        glowing.setItemMeta(glowingMeta);
        ItemStack[] put = {sword, book, potion, chestplate, glowing};
        // The items go in slots 0 to 4, in the order of put.
        for (int slot = 0; slot < put.length; slot++) {
            open(alice).setItem(slot, put[slot]);
        }
        alice.closeInventory();

        type(alice, "pv 1");
        ItemStack[] items = open(alice).getContents();
        assertEquals(Material.DIAMOND_SWORD, items[0].getType());
        assertEquals(7, items[0].getDurability());
        assertEquals(name, items[0].getItemMeta().getDisplayName());
        assertEquals(lore, items[0].getItemMeta().getLore());
        assertEquals(Collections.singletonMap(Enchantment.DAMAGE_ALL, 5), items[0].getItemMeta().getEnchants());
        assertEquals(Collections.singletonMap(Enchantment.DURABILITY, 3), ((EnchantmentStorageMeta) items[1].getItemMeta()).getStoredEnchants());
        PotionEffect effect = ((PotionMeta) items[2].getItemMeta()).getCustomEffects().get(0);
        // Type, duration 200 and amplifier 1 are compared as one list, so a mismatch shows all
        // three.
        assertEquals(Arrays.asList(PotionEffectType.SPEED, 200, 1), Arrays.asList(effect.getType(), effect.getDuration(), effect.getAmplifier()));
        if (basePotionData) {
            PotionData base = ((PotionMeta) items[2].getItemMeta()).getBasePotionData();
            assertEquals(Arrays.asList(PotionType.STRENGTH, false, true), Arrays.asList(base.getType(), base.isExtended(), base.isUpgraded()));
        }
        Color color = ((LeatherArmorMeta) items[3].getItemMeta()).getColor();
        assertEquals(Arrays.asList(10, 20, 30), Arrays.asList(color.getRed(), color.getGreen(), color.getBlue()));
        assertEquals(16, items[4].getAmount());
        assertEquals(Collections.emptyMap(), ((CraftMetaItem) items[4].getItemMeta()).getEnchantList());
    }

    /**
     * The owner's rows change between saves and while the vault is open; an admin opens it while the owner is away,
     * on a server whose main world is not named "world".
     */
    @ParameterizedTest
    @ValueSource(strings = {"1.7", "1.8", "1.8.3", "1.8.6", "1.9.2", "1.9.4", "1.10", "1.11.1", "1.12.1"})
    void itemsStayWhenTheOwnersVaultSizeChanges(String version) throws Exception {
        // level-name=main makes the main world main rather than world. The file is only needed
        // while the server starts, and finally deletes it even if start fails, so no other test
        // sees it.
        Path properties = Paths.get("server.properties");
        Files.write(properties, Collections.singletonList("level-name=main"));
        try {
            start(version);
        } finally {
            Files.delete(properties);
        }
        CraftPlayer alice = server.join("Alice");
        server.grant("Alice", "kzvault.maxvaults.1");
        // vaultsize.2 gives 18 slots, so slot 15 lies in the second row.
        server.grant("Alice", "kzvault.vaultsize.2");
        type(alice, "pv 1");
        open(alice).setItem(0, new ItemStack(Material.DIAMOND, 1));
        open(alice).setItem(15, new ItemStack(Material.STONE, 1));
        alice.closeInventory();
        server.revoke("Alice", "kzvault.vaultsize.2");
        // Alice leaves with one row, so her vault is next opened while she is offline.
        server.quit("Alice");

        CraftPlayer admin = server.join("Admin");
        server.grant("Admin", "kzvault.accessothers");
        type(admin, "pv Alice 1");
        // The size follows the owner's current node: 9, so the stone in slot 15 is out of view.
        assertEquals(9, open(admin).getSize());
        open(admin).setItem(8, new ItemStack(Material.DIAMOND_SWORD, 1));
        // The row is granted while the vault is open; the next opening must show 18 slots for slot
        // 16 to be set.
        server.grant("Alice", "kzvault.vaultsize.2");
        admin.closeInventory();
        type(admin, "pv Alice 1");
        open(admin).setItem(16, new ItemStack(Material.ENCHANTED_BOOK, 1));
        // The row is revoked while the 18-slot vault is open, so it closes while Alice has one
        // row.
        server.revoke("Alice", "kzvault.vaultsize.2");
        admin.closeInventory();
        server.grant("Alice", "kzvault.vaultsize.2");

        type(admin, "pv Alice 1");
        ItemStack[] items = open(admin).getContents();
        // Every item is expected back, including the stone and the book, which were out of view at
        // some save.
        assertEquals(Arrays.asList(Material.DIAMOND, Material.DIAMOND_SWORD, Material.STONE, Material.ENCHANTED_BOOK),
                Arrays.asList(items[0].getType(), items[8].getType(), items[15].getType(), items[16].getType()));
    }
}
