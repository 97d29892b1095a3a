/*
 * Drives the pv command through ServerTest.type and checks the first reply and the inventory left
 * open. It covers how permissions set the vault limit and size, which numbers and names are
 * refused, the in-use check between two viewers, and access to another player's vault online and
 * offline. It also checks that vault zero is refused on each listed server version. Expected
 * replies are the default language texts, filled by String.format and then coloured.
 */
package me.renvanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.craftbukkit.CraftPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PlayerVaultTest extends ServerTest {

    static final String PREFIX = "&7&lVAULTS &f&o> ";
    static final String OPENING = PREFIX + "&b&oOpening &6&l%s&7'&6&ls &b&oVault&7, &6#%s";
    static final String IN_USE = PREFIX + "&c&oSorry &6&l%s&7'&6&ls &b&oVault&7, &6#%s &c&ois Already in Use.";
    /**
     * %s is the text as typed, so abc and 1000 appear unchanged in the reply.
     */
    static final String INVALID = PREFIX + "&c&oSorry, But &f&l%s Is &c&nNOT&r &c&oa Valid Vault Number.";
    static final String OVER_MAX = PREFIX + "&c&oSorry, But &b&oVault&7, &6#%s &c&o Is Over Your Maximum Vault Limit";
    /**
     * Unlike the other replies, this one carries no prefix.
     */
    static final String HIT_MAX = "&c&oSorry, But &f&l%s &c&oDoes not have Access to &b&oVault&7, &6#%s";

    static String reply(String format, Object... values) {
        return colour(String.format(format, values));
    }

    @Test
    void pvNeedsAVaultLimitAndSizesTheVaultFromPermissions() {
        CraftPlayer alice = server.join("Alice");
        // With no kzvault.maxvaults node even vault 1 is over the limit, and nothing opens.
        assertEquals(reply(OVER_MAX, 1), type(alice, "pv"));
        assertNull(open(alice));

        server.grant("Alice", "kzvault.maxvaults.1");
        type(alice, "pv");
        // One row of 9 slots when no kzvault.vaultsize node is granted; vaultsize.3 below gives 3
        // × 9 = 27.
        assertEquals(9, open(alice).getContents().length);
        alice.closeInventory();
        server.grant("Alice", "kzvault.vaultsize.3");
        type(alice, "pv");
        assertEquals(27, open(alice).getContents().length);

        CraftPlayer bob = server.join("Bob");
        // An operator gets 54 slots, six rows, with no vaultsize node.
        server.setOp("Bob");
        type(bob, "pv");
        assertEquals(54, open(bob).getContents().length);
    }

    @Test
    void pvNumberOpensWithinTheLimitAndRefusesOtherText() {
        CraftPlayer alice = server.join("Alice");
        server.grant("Alice", "kzvault.maxvaults.3");
        assertEquals(reply(OPENING, "Alice", 3), type(alice, "pv 3"));
        assertEquals(colour("&8Alice's V#&9 3"), open(alice).getName());
        assertEquals(reply(OVER_MAX, 4), type(alice, "pv 4"));
        // 1000 is a number, yet it gets the invalid reply, like 0 and text, rather than the
        // over-limit one.
        for (String typed : new String[] {"0", "abc", "1000"}) {
            assertEquals(reply(INVALID, typed), type(alice, "pv " + typed));
        }
        // Refused commands leave vault 3 open.
        assertEquals(colour("&8Alice's V#&9 3"), open(alice).getName());

        CraftPlayer bob = server.join("Bob");
        server.grant("Bob", "kzvault.accessothers");
        // Alice still has vault 3 open, so Bob is refused and gets no inventory.
        assertEquals(reply(IN_USE, "Alice", 3), type(bob, "pv Alice 3"));
        assertNull(open(bob));
    }

    @Test
    void pvPlayerNumberChecksAccessTheNameAndTheOwnersLimit() {
        CraftPlayer alice = server.join("Alice");
        server.grant("Alice", "kzvault.maxvaults.2");
        CraftPlayer bob = server.join("Bob");
        server.grant("Bob", "kzvault.maxvaults.1");
        assertEquals(reply(PREFIX + "&c&oSorry, But You Cannot Access &6&l%s&7'&6&ls &c&oVault", "Alice"), type(bob, "pv Alice 1"));
        // The name is matched without regard to case: bob opens Bob's own vault, and the reply
        // shows the name as Bob.
        assertEquals(reply(OPENING, "Bob", 1), type(bob, "pv bob 1"));

        CraftPlayer carol = server.join("Carol");
        server.grant("Carol", "kzvault.accessothers");
        assertEquals(reply("&c&oSorry, But &f&l%s &c&ohas Never Played Before.", "Nobody"), type(carol, "pv Nobody 1"));
        // This is HIT_MAX, not OVER_MAX, because 3 is above the owner's limit of 2 rather than the
        // viewer's.
        assertEquals(reply(HIT_MAX, "Alice", 3), type(carol, "pv Alice 3"));
        assertEquals(reply(OPENING, "Alice", 2), type(carol, "pv Alice 2"));
        assertEquals(colour("&8Alice's V#&9 2"), open(carol).getName());
        carol.closeInventory();

        server.quit("Alice");
        // With Alice offline, this reply echoes the name as typed, while the opening reply and the
        // title use Alice.
        assertEquals(reply(HIT_MAX, "alice", 3), type(carol, "pv alice 3"));
        assertEquals(reply(OPENING, "Alice", 2), type(carol, "pv alice 2"));
        assertEquals(colour("&8Alice's V#&9 2"), open(carol).getName());
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.7", "1.8", "1.8.3", "1.8.5", "1.9", "1.9.4", "1.10", "1.11.2", "1.12"})
    void vaultZeroWithLeadingZerosIsInvalidInEveryVersion(String version) throws Exception {
        start(version);
        CraftPlayer alice = server.join("Alice");
        // The reply shows 0 for 00 but 000 as typed in the player form. In both forms the number
        // is refused before any limit or access node is checked, since Alice has neither.
        assertEquals(reply(INVALID, "0"), type(alice, "pv 00"));
        assertEquals(reply(INVALID, "000"), type(alice, "pv Alice 000"));
        assertNull(open(alice));
    }
}
