/*
 * Checks that enabling the plug-in writes language.yml with exactly eight message keys under
 * Language. It also checks that the pv reply is built from that file: Prefix, then OpeningVault
 * with %PLAYER% and %VAULT% filled in and & codes turned into colours, both as first written and
 * after an edit.
 */
package me.renvanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftPlayer;
import org.junit.jupiter.api.Test;

class KZVaultTest extends ServerTest {

    /**
     * The path is relative to the working folder, which is the same folder ServerTest empties
     * before each server starts, so the file read here is the one the plug-in has just written.
     */
    static final File LANGUAGE = new File("plugins/KZVaults/language.yml");

    @Test
    void enablingWritesTheLanguageFileAndPvOpensVaultOne() {
        FileConfiguration language = YamlConfiguration.loadConfiguration(LANGUAGE);
        // The set comparison ignores order but fails on any missing or extra key.
        assertEquals(new HashSet<>(Arrays.asList("Prefix", "OpeningVault", "VaultInUse", "InvalidVault", "NeverPlayed", "HitMaxVaults",
                "CantAccessOthersVault", "OverMaxVaultCount")), ((Map<?, ?>) language.get("Language")).keySet());

        CraftPlayer alice = server.join("Alice");
        server.grant("Alice", "kzvault.maxvaults.1");
        assertEquals(colour("&7&lVAULTS &f&o> &b&oOpening &6&lAlice&7'&6&ls &b&oVault&7, &6#1"), type(alice, "pv"));
        assertNotNull(open(alice));
        assertEquals(colour("&8Alice's V#&9 1"), open(alice).getName());
    }

    @Test
    void repliesComeFromTheEditedLanguageFile() throws Exception {
        FileConfiguration language = YamlConfiguration.loadConfiguration(LANGUAGE);
        // The file is saved after the plug-in is enabled, so the expected reply holds only if the
        // messages are read from the file when pv runs.
        language.set("Language.Prefix", "&a[Vaults] ");
        language.set("Language.OpeningVault", "&eHere is %PLAYER%'s vault %VAULT%");
        language.save(LANGUAGE);

        CraftPlayer alice = server.join("Alice");
        server.grant("Alice", "kzvault.maxvaults.1");
        assertEquals("\u00a7a[Vaults] \u00a7eHere is Alice's vault 1", type(alice, "pv"));
    }
}
