/*
 * Saves a vault's contents when a player closes an inventory whose title carries the vault marker.
 * The owner's name and the vault number are parsed out of the title, the owner is resolved to a
 * UUID, and the server version string stored on the plugin picks which vault class does the work.
 * Each branch runs the same sequence: findPlayer with the owner and number, saveInventory with the
 * closed inventory, then setInUse(false).
 */
package me.renvanor.Events;

import java.util.UUID;

import me.renvanor.KZVault;
import me.renvanor.Objects.VaultV1_10;
import me.renvanor.Objects.VaultV1_11;
import me.renvanor.Objects.VaultV1_12;
import me.renvanor.Objects.VaultV1_7;
import me.renvanor.Objects.VaultV1_8;
import me.renvanor.Objects.VaultV1_8_3;
import me.renvanor.Objects.VaultV1_8_4__V1_8_7;
import me.renvanor.Objects.VaultV1_9_4;
import me.renvanor.Objects.VaultV1_9__V1_9_2;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class VaultInteractionHandler implements Listener {


    /**
     * Plugin instance, read for its version string and passed to every vault class constructor.
     */
    KZVault Main;
    private UUID Owner;

    public VaultInteractionHandler(KZVault Main){
        this.Main = Main;
    }

    @EventHandler
    public void InventoryInteraction(InventoryCloseEvent Event){
        Inventory Inv = Event.getInventory();               // Get Inventory

        // The color code is translated and then stripped so the marker can be matched against a
        // title that has also had its colors stripped.
        String CheckTitle = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&',"'s V#&9"));

        UUID Owner = null;

        if(ChatColor.stripColor(Inv.getName()).contains(CheckTitle)){

            // The colored marker is cut out of the raw title before colors are stripped, and the
            // rest is split on spaces; a title "Steve's V#§9 3" becomes "Steve 3", giving
            // ["Steve", "3"].
            String[] OwnerVN = ChatColor.stripColor(Inv.getName().replaceAll(ChatColor.translateAlternateColorCodes('&',"'s V#&9"),"")).split(" ");
            // Throws if the title has no space after the name or the second token is not an
            // integer, so titles must keep the "<name><marker> <number>" form.
            Integer vaultNumber = Integer.parseInt(OwnerVN[1]);

            Player OwnerPlayer = Bukkit.getPlayer(OwnerVN[0]);


            // Owner is null at this point, so the UUID comes from the offline-player lookup by
            // name.
            if(Owner == null){
                Owner = Bukkit.getOfflinePlayer(OwnerVN[0]).getUniqueId();
            } else {
                Owner = OwnerPlayer.getUniqueId();
            }


            // The version is the Minecraft version with its dots removed, so "1.12.1" is matched
            // as "1121"; a version that matches no branch saves nothing.
            if("18".equals(Main.version)){
                VaultV1_8 Vault = new VaultV1_8(Main);
                Vault.findPlayer(Owner,vaultNumber);
                Vault.saveInventory(Inv);
                Vault.setInUse(false);
            } else if("112".equals(Main.version) || "1121".equals(Main.version)){
                VaultV1_12 Vault = new VaultV1_12(Main);
                Vault.findPlayer(Owner,vaultNumber);
                Vault.saveInventory(Inv);
                Vault.setInUse(false);
            } else if("17".equals(Main.version)){
                VaultV1_7 Vault = new VaultV1_7(Main);
                Vault.findPlayer(Owner,vaultNumber);
                Vault.saveInventory(Inv);
                Vault.setInUse(false);
            } else if("19".equals(Main.version) || "192".equals(Main.version)){
                VaultV1_9__V1_9_2 Vault = new VaultV1_9__V1_9_2(Main);
                Vault.findPlayer(Owner,vaultNumber);
                Vault.saveInventory(Inv);
                Vault.setInUse(false);
            } else if("194".equals(Main.version)){
                VaultV1_9_4 Vault = new VaultV1_9_4(Main);
                Vault.findPlayer(Owner,vaultNumber);
                Vault.saveInventory(Inv);
                Vault.setInUse(false);
            } else if("110".equals(Main.version)){
                VaultV1_10 Vault = new VaultV1_10(Main);
                Vault.findPlayer(Owner,vaultNumber);
                Vault.saveInventory(Inv);
                Vault.setInUse(false);
            } else if("183".equals(Main.version)){
                VaultV1_8_3 Vault = new VaultV1_8_3(Main);
                Vault.findPlayer(Owner,vaultNumber);
                Vault.saveInventory(Inv);
                Vault.setInUse(false);
            } else if("184".equals(Main.version) || "185".equals(Main.version) || "186".equals(Main.version) || "187".equals(Main.version)){
                VaultV1_8_4__V1_8_7 Vault = new VaultV1_8_4__V1_8_7(Main);
                Vault.findPlayer(Owner,vaultNumber);
                Vault.saveInventory(Inv);
                Vault.setInUse(false);
            } else if("111".equals(Main.version) || "1111".equals(Main.version) || "1112".equals(Main.version)){
                VaultV1_11 Vault = new VaultV1_11(Main);
                Vault.findPlayer(Owner,vaultNumber);
                Vault.saveInventory(Inv);
                Vault.setInUse(false);
            }

        }


    }

    /**
     * Drops the last Amount characters, so ("Vault12", 2) gives "Vault"; throws if Amount is
     * larger than the string's length.
     */
    private String removeAmount(String String1, Integer Amount){
        String1 = String1.substring(0,String1.length() - Amount);
        return String1;
    }

}
