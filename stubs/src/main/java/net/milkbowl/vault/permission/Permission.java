/*
 * Stand-in for the Vault plug-in's Permission API, as Vault serves it with a permissions plug-in behind it:
 * the nodes granted to each player, online or offline, in every world.
 */
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class Permission {

    private final Map<UUID, Set<String>> grants = new HashMap<>();

    public boolean has(Player player, String permission) {
        return playerHas(null, player, permission);
    }

    public boolean playerHas(Player player, String permission) {
        return playerHas(null, player, permission);
    }

    /**
     * The world is ignored here, unlike Vault, which passes it to the permissions plug-in.
     */
    public boolean playerHas(String world, OfflinePlayer player, String permission) {
        Set<String> nodes = grants.get(player.getUniqueId());
        return nodes != null && nodes.contains(permission);
    }

    public boolean playerAdd(String world, OfflinePlayer player, String permission) {
        return grants.computeIfAbsent(player.getUniqueId(), id -> new HashSet<>()).add(permission);
    }

    public boolean playerRemove(String world, OfflinePlayer player, String permission) {
        Set<String> nodes = grants.get(player.getUniqueId());
        return nodes != null && nodes.remove(permission);
    }
}
