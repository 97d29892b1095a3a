/* Stand-in for the Minecraft server (CraftBukkit): a player, online or not, with the messages they were sent and the inventory they have open. */
package org.bukkit.craftbukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class CraftPlayer implements Player {

    private final String name;
    private final UUID id;
    boolean online;
    boolean playedBefore;
    boolean op;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private InventoryView view;

    /** A player of an offline-mode server, whose UUID is made from the name. */
    CraftPlayer(String name) {
        this(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    CraftPlayer(String name, UUID id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public World getWorld() {
        // This is always the main world, unlike Bukkit, which gives the world the player is in.
        return Bukkit.getWorlds().get(0);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** Every message that the player was sent, oldest first. */
    public List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new InventoryView(this, inventory);
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public void closeInventory() {
        if (view != null) {
            InventoryView closed = view;
            view = null;
            Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(closed));
        }
    }
}
