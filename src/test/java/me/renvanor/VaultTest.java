package me.renvanor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class VaultTest extends ServerTest {

    @ParameterizedTest
    @ValueSource(strings = {"1.8", "1.8.3", "1.9.4", "1.11"})
    void enchantedItemKeepsItsEnchantmentOnReopen(String version) throws Exception {
        start(version);
        CraftPlayer alice = server.join("Alice");
        server.setOp("Alice");
        type(alice, "pv 1");
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD, 1);
        ItemMeta meta = sword.getItemMeta();
        meta.addEnchant(Enchantment.DAMAGE_ALL, 5, true);
        sword.setItemMeta(meta);
        open(alice).setItem(0, sword);
        alice.closeInventory();

        type(alice, "pv 1");
        assertEquals(Collections.singletonMap(Enchantment.DAMAGE_ALL, 5), open(alice).getContents()[0].getItemMeta().getEnchants());
    }
}
