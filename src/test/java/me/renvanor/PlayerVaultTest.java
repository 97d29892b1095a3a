package me.renvanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.craftbukkit.CraftPlayer;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PlayerVaultTest extends ServerTest {

    static final String INVALID = "&7&lVAULTS &f&o> &c&oSorry, But &f&l%s Is &c&nNOT&r &c&oa Valid Vault Number.";

    @ParameterizedTest
    @ValueSource(strings = {"1.7", "1.8", "1.8.3", "1.8.5", "1.9", "1.9.4", "1.10", "1.11.2", "1.12"})
    void vaultZeroWithLeadingZerosIsInvalidInEveryVersion(String version) throws Exception {
        start(version);
        CraftPlayer alice = server.join("Alice");
        assertEquals(colour(String.format(INVALID, "0")), type(alice, "pv 00"));
        assertEquals(colour(String.format(INVALID, "000")), type(alice, "pv Alice 000"));
        assertNull(open(alice));
    }
}
