/*
 * Keeps one numbered vault of a player as a Bukkit inventory and stores it in a YAML file per
 * owner, under that number's section of the Vault key. After construction, findPlayer must be
 * called to set the owner and number, resolve the owner's name and load the stored list into an
 * inventory whose row count comes from the owner's op status or kzvault.vaultsize permissions.
 * convertItemStackToString writes each item as one semicolon-separated line, and
 * interpretStringToItem rebuilds it; "EX;<slot>" markers record where empty slots were skipped.
 * openInventory and setInUse share an Opened flag in the same file, so openInventory shows a vault
 * only while that flag is false. saveInventory writes the viewed inventory back and keeps the
 * loaded entries for slots beyond it.
 */
package me.renvanor.Objects;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import me.renvanor.KZVault;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_7_R4.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Holds the state of one loaded vault. Each instance is built with the plugin's main object, which
 * supplies the permission lookups and the server version string.
 */
public class Vault {

    /**
     * Plugin main object. getVaultSize uses it for permission checks, and addEnchantGlow and
     * hasEnchGlow use it for the version number.
     */
    KZVault Main;

    /**
     * Sets up a 54-slot placeholder and vault number 1; nothing is read from disk until findPlayer
     * runs.
     */
    public Vault (KZVault Main){
        // Placeholder inventory until findPlayer loads the real vault
        Storage = Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', "----&7'&6s &fV&3 "+vaultNumber) );
        vaultNumber = 1;
        this.Main = Main;
    } // constructor

    /**
     * Owner's UUID. Its string form is the YAML file name, so every method that touches the file
     * needs it set first.
     */
    private UUID Owner;
    /**
     * Owner's name as the server reports it, used in the inventory title built by
     * convertToInventory.
     */
    private String OwnerName;
    /**
     * Inventory that openInventory hands to the viewer. convertToInventory fills it, and
     * saveInventory replaces it with the inventory that was saved.
     */
    private Inventory Storage;
    /**
     * Selects this vault's section of the owner's file, for both the Stored item list and the
     * Opened flag.
     */
    private Integer vaultNumber;
    // Each stored item's entry by slot, as loaded; those past the inventory saved are written back.
    private TreeMap<Integer, String> StoredItems = new TreeMap<Integer, String>();

    public UUID getOwner(){ //Gets the owner's UUID
        return Owner;
    }

    public void setOwner(UUID newOwner){ //Sets the owner's UUID
        Owner = newOwner;
    }

    /**
     * Must run before openInventory or saveInventory, because both use Owner and vaultNumber in
     * the file path and keys. The owner and number are assigned first because convertToInventory
     * reads both.
     */
    public void findPlayer(UUID uuid, Integer vaultNumber){
        setOwner(uuid);
        this.vaultNumber = vaultNumber;

        Player player = Bukkit.getPlayer(uuid);

        if(player != null){ //checks if that player is online currently.
            OwnerName = player.getName();
        }else{
            // Offline owners are looked up by UUID so their name can still title the vault.
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);

            OwnerName = offlinePlayer.getName();
        }

        convertToInventory();
    }//resolves the owner's name and loads the vault

    /**
     * Returns the row count, from 1 to 6. Ops get 6; anyone else gets the highest i from 1 to 6
     * for which they hold kzvault.vaultsize.i, or 1 if they hold none. For example, holding .2 and
     * .4 gives 4 rows, so convertToInventory makes 36 slots.
     */
    private int getVaultSize(UUID uuid) {
        int Final = 1;

        // Offline owners are checked with a world name and an OfflinePlayer, and online owners
        // directly as a Player.
        if (Bukkit.getPlayer(uuid) == null) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);

            if (offlinePlayer.isOp()) {
                return 6;
            }

            // The loop doesn't stop at the first match, so a larger size found later overwrites a
            // smaller one.
            for (int i = 1; i < 7; i++) {
                // Offline owners are checked against the main world, the first one loaded.
                if (Main.getPermissions().playerHas(Bukkit.getWorlds().get(0).getName(), offlinePlayer, "kzvault.vaultsize." + i)) {
                    Final = i;
                }
            }
        } else {
            Player player = Bukkit.getPlayer(uuid);

            if (player.isOp()) {
                return 6;
            }
            for (int i = 1; i < 7; i++) {
                if (Main.getPermissions().has(player, "kzvault.vaultsize." + i)) {
                    Final = i;
                }
            }
        }
        if (Final > 6) {
            Final = 6;
        }
        return Final;
    }//gets vault size based on player's permssions.

    /**
     * Builds the vault inventory from this number's Stored list. Item entries go into consecutive
     * slots, and an EX marker makes the count jump; every item entry is also recorded in
     * StoredItems under its slot.
     */
    private void convertToInventory(){ //Convert YAML crap to a Bukkit Inventory
        // The path is relative to the server's working directory. A missing file loads as an empty
        // configuration, which the null check below treats as an empty vault.
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);

        // Size is the owner's current row count times 9; for example, 3 rows give 27 slots.
        Inventory inv = Bukkit.createInventory(null,getVaultSize(Owner)*9,ChatColor.translateAlternateColorCodes('&',"&8"+OwnerName+"'s V#&9 "+vaultNumber));


        // With no Vault section at all nothing has been saved yet, so the empty inventory is used
        // as it is.
        if (Data.get("Vault") == null){
            Storage = inv;
            return;
        }

        // Slot where the next item entry goes. It starts at 0 and moves up by one for each item.
        int LoopNumber = 0;

        // A missing list for this number reads as empty and leaves the inventory empty. Example:
        // the list [A, EX;3, B] puts A in slot 0, then jumps to slot 3 for B, so slots 1 and 2
        // stay empty.
        for (String dataSet : Data.getStringList("Vault."+vaultNumber+".Stored")){
            // Only an entry that starts with "EX;" is a marker; an item entry starts with its type.
            if (!dataSet.startsWith("EX;")){
                // Every entry is kept by slot; one past the owner's current rows is not shown.
                StoredItems.put(LoopNumber, dataSet);
                if (LoopNumber < inv.getSize()){
                    inv.setItem(LoopNumber,interpretStringToItem(dataSet));
                }
                LoopNumber = LoopNumber + 1;
            }else{
                String[] dataSetM = dataSet.split(";");

                // The marker's second field is the slot index of the item that follows it.
                LoopNumber = Integer.parseInt(dataSetM[1]);

                // A marker equal to the slot count is pulled back to the last slot; for example,
                // EX;27 in a 27-slot vault becomes 26.
                if (LoopNumber == getVaultSize(Owner)*9){
                    LoopNumber = getVaultSize(Owner)*9 - 1;
                }

            }
        }

        // Replaces the placeholder from the constructor.
        Storage = inv;

    }//loads the player data into memory. (Gets Yaml information)

    /**
     * Writes the given inventory's contents to this vault's list in the owner's file and keeps the
     * inventory as Storage. Items are written in slot order, with an EX;<slot> marker before any
     * item that follows one or more empty slots. For example, items at slots 0 and 3 give [A,
     * EX;3, B], and empty slots at the end add nothing.
     */
    public void saveInventory(Inventory inventory){
        Storage = inventory;

        //Saving and grabbing the player file.
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        // The file is read before writing, so other vault numbers and the Opened flags stay in it;
        // only this vault's Stored list is replaced.
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);

        List<String> listOfItems = new ArrayList<>();

        ItemStack[] itemsInStorage = inventory.getContents();

        if(itemsInStorage != null){
            // Set once an empty slot has been passed since the last written item, so a run of
            // empty slots yields a single marker.
            boolean lastAIR = false;

            // Walks every slot of the inventory, whose size may differ from the owner's current
            // rows if they changed while it was open.
            for(int i = 0; i < itemsInStorage.length; i++){
                // A null slot is empty: it only sets lastAIR and writes nothing.
                if (itemsInStorage[i] != null){
                    if (lastAIR == true){
                        lastAIR = false;

                        // The marker records i, the slot of the item being written, not the start
                        // of the gap.
                        listOfItems.add("EX;"+i);
                    }

                    listOfItems.add(convertItemStackToString(itemsInStorage[i]));
                }else{
                    lastAIR = true;
                }
            }

            // Stored items in slots past this inventory, which its viewer could not see, follow its own.
            for (Map.Entry<Integer, String> Stored : StoredItems.tailMap(itemsInStorage.length).entrySet()){
                // Each carried entry gets its own marker with its slot, so a later load puts it
                // back at that index. For example, a vault loaded with 54 slots and saved from a
                // 27-slot inventory keeps its entries for slots 27 to 53 this way.
                listOfItems.add("EX;"+Stored.getKey());
                listOfItems.add(Stored.getValue());
            }
        }

        // Replaces the whole list, so an empty inventory with nothing carried writes an empty
        // list.
        Data.set("Vault."+vaultNumber+".Stored",listOfItems);

        try {
            // A failed write is only reported on the console; the caller is not told.
            Data.save(VaultFile);
        } catch (IOException e) {
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '"+Owner.toString()+"'s file? Contact Alex?"));
        }
    }//Saves crap

    /**
     * Rebuilds an ItemStack from one stored entry, in the reverse of convertItemStackToString. The
     * text null, in any case, marks an absent name, lore, enchantment, effect or colour field. An
     * entry with 7 fields gets no colour and no glow, 8 fields add the colour, and 9 add the glow
     * flag.
     */
    private ItemStack interpretStringToItem(String itemString){
        String[] ItemInfo = itemString.split(";"); //0 - type 1 - amount 2 - durability 3 - name - 4 -lore - 5 -enchatments - 6 - potion effects - 7- leatherColors - 8 Enchantmentglow

        // Material.valueOf throws for a type name the running server doesn't know, and the number
        // parsing throws on a malformed amount or durability.
        String ItemType = ItemInfo[0];
        Integer ItemAmount = Integer.parseInt(ItemInfo[1]);
        Short ItemDurability = Short.parseShort(ItemInfo[2]);
        String ItemName = ItemInfo[3];
        String ItemLore = ItemInfo[4];
        String ItemEnchants = ItemInfo[5];
        String ItemEffects = ItemInfo[6];
        String ItemColor = "null";
        String hasEnchGlow = "false";

        // String.split drops trailing empty strings, so the field count decides which optional
        // fields are read.
        if (ItemInfo.length == 8) {
            ItemColor = ItemInfo[7];
        }

        if (ItemInfo.length == 9) {
            ItemColor = ItemInfo[7];
            hasEnchGlow = ItemInfo[8];
        }

        ItemStack itemStack = new ItemStack(Material.valueOf(ItemType),ItemAmount);

        itemStack.setDurability(ItemDurability);

        ItemMeta itemMeta = itemStack.getItemMeta();

        if(!ItemName.equalsIgnoreCase("null")){
            // Name and lore go through the same helper class's unescaping, matching the escaping
            // applied when saving.
            itemMeta.setDisplayName(VaultV1_7.unescapeField(ItemName));
        }

        if(!ItemLore.equalsIgnoreCase("null")){
            // Lore lines were joined with %^^%; the carets are escaped because split takes a
            // regular expression.
            String[] ItemLores = ItemInfo[4].split("%\\^\\^%");
            List<String> Lores = new ArrayList<>();
            for(String Lore : ItemLores){
                Lores.add(VaultV1_7.unescapeField(Lore));
            }

            itemMeta.setLore(Lores);
        }

        // Enchanted books are skipped here, because their enchantment field is applied as stored
        // enchantments below. Each entry is NAME>level and entries are separated by ::, so two
        // enchantments at levels 5 and 3 read as X>5::Y>3. The true argument lets a level exceed
        // the normal maximum.
        if(!ItemEnchants.equalsIgnoreCase("null") && itemStack.getType() != Material.ENCHANTED_BOOK){
            String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");

            for(String Enchants : ItemEnchantmentsTotal){
                String[] ItemEnchantmentS = Enchants.split(">");

                itemMeta.addEnchant(Enchantment.getByName(ItemEnchantmentS[0]),Integer.parseInt(ItemEnchantmentS[1]),true);
            }
        }

        // Effects are only read for POTION items, and the meta is cast to PotionMeta for them.
        if (itemStack.getType() == Material.POTION){
            PotionMeta potionMeta = (PotionMeta)itemMeta;


            if(!ItemEffects.equalsIgnoreCase("null")){
                String[] ItemPotionsTotal = ItemInfo[6].split("::");

                // The PotionEffect constructor takes the duration before the amplifier, so index 2
                // is passed ahead of index 1. The true flag overwrites an existing effect of the
                // same type.
                for (String Effects : ItemPotionsTotal){
                    String[] ItemEffectsData = Effects.split(">");

                    // 0 - PotionEffectType 1 - Amplifier 2 - Time
                    potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.getByName(ItemEffectsData[0]),Integer.parseInt(ItemEffectsData[2]),Integer.parseInt(ItemEffectsData[1])),true);

                }

            }
            itemMeta = potionMeta;
        }

        // For books, every listed enchantment becomes a stored enchantment, since
        // convertItemStackToString writes a book's stored enchantments into this same field.
        if(itemStack.getType() == Material.ENCHANTED_BOOK){
            EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta)itemMeta;

            if(!ItemEnchants.equalsIgnoreCase("null")){
                String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");

                for(String Enchants : ItemEnchantmentsTotal){
                    String[] ItemEnchantmentS = Enchants.split(">");


                    bookMeta.addStoredEnchant(Enchantment.getByName(ItemEnchantmentS[0]),Integer.parseInt(ItemEnchantmentS[1]),true);
                }

            }

            itemMeta = bookMeta;
        }

        // The single | works here like ||, since each side only compares the type. The colour
        // field holds red>green>blue, and each part is parsed into Color.fromRGB.
        if (itemStack.getType() == Material.LEATHER_BOOTS | itemStack.getType() == Material.LEATHER_LEGGINGS |
                itemStack.getType() == Material.LEATHER_CHESTPLATE | itemStack.getType() == Material.LEATHER_HELMET){
            LeatherArmorMeta armorMeta = (LeatherArmorMeta)itemMeta;

            if(!ItemColor.equalsIgnoreCase("null")){
                String[] ItemColorTotal = ItemColor.split(">");

                armorMeta.setColor(Color.fromRGB(Integer.parseInt(ItemColorTotal[0]),Integer.parseInt(ItemColorTotal[1]),Integer.parseInt(ItemColorTotal[2])));
            }


            itemMeta = armorMeta;
        }

        // getItemMeta hands out a copy, so the edited meta has to be set back on the stack.
        itemStack.setItemMeta(itemMeta);


        // Glow is added last because it works on the finished stack and returns a different stack
        // object.
        if (hasEnchGlow.equalsIgnoreCase("true")){
            itemStack = addEnchantGlow(itemStack);
        }

        return itemStack;
    }// Pulls item from the file and converts it to a ItemStack item.

    /**
     * Adds an empty "ench" NBT list, unless the item has one, which makes an item glow without
     * listing any enchantment. The server package is chosen by the integer parsed from Main.version.
     */
    private ItemStack addEnchantGlow(ItemStack item) {

        // Main.version must be a plain integer string, or parseInt throws.
        int vers = Integer.parseInt(Main.version);

        // Each branch repeats the same steps with one package's server classes: 112 and 1121 use
        // v1_12_R1, 17 uses v1_7_R4, 18 uses v1_8_R1, 19 and 192 use v1_9_R1, 194 uses v1_9_R2,
        // 110 uses v1_10_R1, 183 uses v1_8_R2, 184 to 187 use v1_8_R3, and 111, 1111 and 1112 use
        // v1_11_R1.
        if (vers == 112 || vers == 1121){
            net.minecraft.server.v1_12_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_12_R1.NBTTagCompound tag = null;

            // A stack without NBT data gets a fresh compound so the ench list has somewhere to go;
            // otherwise the existing compound is fetched just below.
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_12_R1.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            net.minecraft.server.v1_12_R1.NBTTagList ench = new net.minecraft.server.v1_12_R1.NBTTagList();

            // An "ench" list already on the stack is kept, with its enchantments.
            if (tag.get("ench") == null) {
                tag.set("ench", ench);
            }

            // Setting the tag again covers both cases, the new compound and the fetched one.
            nmsStack.setTag(tag);

            // The changed server stack is wrapped back into a Bukkit stack for the caller.
            return org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asCraftMirror(nmsStack);
        }else if (vers == 17){
            // The v1_7_R4 CraftItemStack and NBTTagList are imported at the top, so this branch
            // uses their short names.
            net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_7_R4.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_7_R4.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            NBTTagList ench = new NBTTagList();

            if (tag.get("ench") == null) {
                tag.set("ench", ench);
            }

            nmsStack.setTag(tag);

            return CraftItemStack.asCraftMirror(nmsStack);

        }else if(vers == 18){
            net.minecraft.server.v1_8_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_8_R1.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_8_R1.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            net.minecraft.server.v1_8_R1.NBTTagList ench = new net.minecraft.server.v1_8_R1.NBTTagList();

            if (tag.get("ench") == null) {
                tag.set("ench", ench);
            }

            nmsStack.setTag(tag);

            return org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asCraftMirror(nmsStack);

        }else if (vers == 19 || vers == 192) {
            net.minecraft.server.v1_9_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_9_R1.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_9_R1.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            net.minecraft.server.v1_9_R1.NBTTagList ench = new net.minecraft.server.v1_9_R1.NBTTagList();

            if (tag.get("ench") == null) {
                tag.set("ench", ench);
            }

            nmsStack.setTag(tag);

            return org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asCraftMirror(nmsStack);
        } else if (vers == 194){
            net.minecraft.server.v1_9_R2.ItemStack nmsStack = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_9_R2.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_9_R2.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            net.minecraft.server.v1_9_R2.NBTTagList ench = new net.minecraft.server.v1_9_R2.NBTTagList();

            if (tag.get("ench") == null) {
                tag.set("ench", ench);
            }

            nmsStack.setTag(tag);

            return org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asCraftMirror(nmsStack);
        }else if(vers == 110){
            net.minecraft.server.v1_10_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_10_R1.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_10_R1.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            net.minecraft.server.v1_10_R1.NBTTagList ench = new net.minecraft.server.v1_10_R1.NBTTagList();

            if (tag.get("ench") == null) {
                tag.set("ench", ench);
            }

            nmsStack.setTag(tag);

            return org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack.asCraftMirror(nmsStack);

        }else if(vers == 183){
            net.minecraft.server.v1_8_R2.ItemStack nmsStack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_8_R2.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_8_R2.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            net.minecraft.server.v1_8_R2.NBTTagList ench = new net.minecraft.server.v1_8_R2.NBTTagList();

            if (tag.get("ench") == null) {
                tag.set("ench", ench);
            }

            nmsStack.setTag(tag);

            return org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asCraftMirror(nmsStack);
        }else if (vers == 184 || vers == 185 || vers == 186 || vers == 187){
            net.minecraft.server.v1_8_R3.ItemStack nmsStack = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_8_R3.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_8_R3.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            net.minecraft.server.v1_8_R3.NBTTagList ench = new net.minecraft.server.v1_8_R3.NBTTagList();

            if (tag.get("ench") == null) {
                tag.set("ench", ench);
            }

            nmsStack.setTag(tag);

            return org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asCraftMirror(nmsStack);
        } else if (vers == 111 || vers == 1111 || vers == 1112){
            net.minecraft.server.v1_11_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_11_R1.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_11_R1.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            net.minecraft.server.v1_11_R1.NBTTagList ench = new net.minecraft.server.v1_11_R1.NBTTagList();

            if (tag.get("ench") == null) {
                tag.set("ench", ench);
            }

            nmsStack.setTag(tag);

            return org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asCraftMirror(nmsStack);
        }


        // Unsupported server version
        return null;
    }

    /**
     * Reports whether the item's NBT data has an ench entry, using the same version branches as
     * addEnchantGlow; a version it doesn't list gives false. Any ench entry counts, whether it is
     * empty or not.
     */
    private Boolean hasEnchGlow(ItemStack item){
        int vers = Integer.parseInt(Main.version);

        if (vers == 112 || vers == 1121){
            net.minecraft.server.v1_12_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_12_R1.NBTTagCompound tag = null;

            // A stack without tags is given an empty compound, so the lookup below has a compound
            // to read and reports false.
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_12_R1.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }
            if (tag.get("ench") != null){
                return true;
            }else{
                return false;
            }
        }else if (vers == 17){
            net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_7_R4.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_7_R4.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            if (tag.get("ench") != null){
                return true;
            }else{
                return false;
            }

        }else if(vers == 18){
            net.minecraft.server.v1_8_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_8_R1.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_8_R1.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            if (tag.get("ench") != null){
                return true;
            }else{
                return false;
            }

        }else if (vers == 19 || vers == 192) {
            net.minecraft.server.v1_9_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_9_R1.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_9_R1.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            if (tag.get("ench") != null){
                return true;
            }else{
                return false;
            }
        } else if (vers == 194){
            net.minecraft.server.v1_9_R2.ItemStack nmsStack = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_9_R2.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_9_R2.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            if (tag.get("ench") != null){
                return true;
            }else{
                return false;
            }
        }else if(vers == 110){
            net.minecraft.server.v1_10_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_10_R1.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_10_R1.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            if (tag.get("ench") != null){
                return true;
            }else{
                return false;
            }

        }else if(vers == 183){
            net.minecraft.server.v1_8_R2.ItemStack nmsStack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_8_R2.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_8_R2.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            if (tag.get("ench") != null){
                return true;
            }else{
                return false;
            }
        }else if (vers == 184 || vers == 185 || vers == 186 || vers == 187){
            net.minecraft.server.v1_8_R3.ItemStack nmsStack = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_8_R3.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_8_R3.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            if (tag.get("ench") != null){
                return true;
            }else{
                return false;
            }
        }else if (vers == 111 || vers == 1111 || vers == 1112){
            net.minecraft.server.v1_11_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(item);

            net.minecraft.server.v1_11_R1.NBTTagCompound tag = null;

            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_11_R1.NBTTagCompound();

                nmsStack.setTag(tag);
            }

            if (tag == null) {
                tag = nmsStack.getTag();
            }

            if (tag.get("ench") != null){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Turns an item into one line of nine semicolon-separated fields: type, amount, durability,
     * name, lore, enchantments, potion effects, leather colour and glow flag. The text null stands
     * for an empty field. A null item gives EX, but saveInventory never passes one, because it
     * only calls this for non-null slots.
     */
    private String convertItemStackToString(ItemStack item){
        if (item == null){
            return "EX";
        }

        // A missing display name becomes the text null, which interpretStringToItem then skips.
        String ItemName = item.getItemMeta().getDisplayName();

        if(ItemName == null){
            ItemName = "null";
        }

        String ItemType = item.getType().toString();
        Integer ItemAmount = item.getAmount();
        List<String> ItemLore = item.getItemMeta().getLore();
        List<Enchantment> ItemEnchants = new ArrayList<Enchantment>();
        List<Integer> ItemEnchantsLevels = new ArrayList<Integer>();
        Short Durability = item.getDurability();

        if(Durability == null){
            Durability = 1;
        }

        String Lore = "null";
        String hasEnchantGlow = "false";

        // Any ench NBT entry sets the glow flag, so loading the entry calls addEnchantGlow for it.
        if (hasEnchGlow(item)){
            hasEnchantGlow = "true";
        }

        // Lore lines are joined with %^^%, so lines a and b give a%^^%b. The first line replaces
        // the null text, and an empty lore list leaves null.
        if(ItemLore != null){
            for (String Lores : ItemLore){
                if(Lore.equals("null")){
                    Lore = Lores;
                }else{
                    Lore = Lore + "%^^%" + Lores;
                }
            }
        }

        Map<Enchantment,Integer> EnchantsOnItem = item.getItemMeta().getEnchants();

        // Enchantments are listed in Enchantment.values() order, each as NAME>level and joined
        // with ::. The two lists stay index-aligned, so level i belongs to enchantment i.
        for (Enchantment Enchantments : Enchantment.values()){
            if(EnchantsOnItem.containsKey(Enchantments)){
                ItemEnchants.add(Enchantments);
                ItemEnchantsLevels.add(EnchantsOnItem.get(Enchantments));
            }
        }

        String Enchants = "null";

        if(ItemEnchants != null){
            Integer CurrentLoopENCH = 0;
            for (Enchantment Enchantments : ItemEnchants){
                if(Enchants.equals("null")){
                    Enchants = Enchantments.getName() + ">"+ItemEnchantsLevels.get(CurrentLoopENCH);
                }else{
                    Enchants = Enchants + "::" + Enchantments.getName() + ">"+ItemEnchantsLevels.get(CurrentLoopENCH);
                }

                CurrentLoopENCH = CurrentLoopENCH+1;
            }
        }

        String Potions = "null";

        // Only a potion's custom effects are stored, each as TYPE>amplifier>duration and joined
        // with ::.
        if (item.getType() == Material.POTION){
            PotionMeta potionMeta = (PotionMeta)item.getItemMeta();
            List<PotionEffect> effects = potionMeta.getCustomEffects();

            for(PotionEffect effect : effects){
                if(Potions.equals("null")){
                    Potions = effect.getType().getName()+">"+effect.getAmplifier()+">"+effect.getDuration();
                }else{
                    Potions = Potions + "::" +effect.getType().getName()+">"+effect.getAmplifier()+">"+effect.getDuration();
                }
            }
        }

        // A book's stored enchantments are appended to the same field, after any ordinary
        // enchantments; interpretStringToItem turns all of them into stored enchantments for
        // books.
        if (item.getType() == Material.ENCHANTED_BOOK) {
            EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta)item.getItemMeta();

            Map<Enchantment,Integer> StorageEffects = bookMeta.getStoredEnchants();

            List<String> EnchantsArray = new ArrayList<String>();
            List<Integer> Levels = new ArrayList<Integer>();

            for (Enchantment Enchs : Enchantment.values()){

                if(StorageEffects.containsKey(Enchs)){
                    EnchantsArray.add(Enchs.getName());
                    Levels.add(StorageEffects.get(Enchs));
                }
            }

            int Loop = 0;

            for (String Enchs : EnchantsArray){
                if (Enchants.equals("null")){
                    Enchants = Enchs + ">"+Levels.get(Loop);
                }else{
                    Enchants = Enchants + "::" + Enchs + ">"+ Levels.get(Loop);
                }
                Loop++;
            }

        }

        String ColorExportion = "null";

        // Leather armour colour is saved as red>green>blue; for example, red 255, green 0 and blue
        // 128 give 255>0>128.
        if (item.getType() == Material.LEATHER_BOOTS | item.getType() == Material.LEATHER_LEGGINGS |
                item.getType() == Material.LEATHER_CHESTPLATE | item.getType() == Material.LEATHER_HELMET){
            LeatherArmorMeta armorMeta = (LeatherArmorMeta)item.getItemMeta();

            ColorExportion = armorMeta.getColor().getRed()+">"+armorMeta.getColor().getGreen()+">"+armorMeta.getColor().getBlue();
        }

        // Name and lore are escaped, so a ';' in them can't shift the fields when the string is
        // parsed back.
        return ItemType + ";"+ItemAmount+";"+Durability+";"+VaultV1_7.escapeField(ItemName)+";"+VaultV1_7.escapeField(Lore)+";"+Enchants+";"+Potions+";"+ColorExportion+";"+hasEnchantGlow;
    }//converts bukkit item to a string for yml

    /**
     * Writes this vault's Opened flag to the owner's file and keeps the rest of the file as
     * loaded. openInventory sets the flag to true, and while it stays true openInventory won't
     * open the vault.
     */
    public void setInUse(boolean setting){
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);

        Data.set("Vault."+vaultNumber+".Opened",setting);

        try {
            Data.save(VaultFile);
        } catch (IOException e) {
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '"+Owner.toString()+"'s file? Contact Alex?"));
        }
    }

    /**
     * Opens Storage for the player only when this vault's Opened flag is false or missing, then
     * marks it opened and returns true; otherwise nothing is shown and false is returned. The flag
     * is read from the file on every call, so two Vault objects for the same owner and number see
     * the same flag.
     */
    public boolean openInventory(Player player){
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);

        // getBoolean gives false for a missing key, so a vault with no recorded flag counts as
        // free.
        if(Data.getBoolean("Vault."+vaultNumber+".Opened") == false){
            player.openInventory(Storage);
            setInUse(true);
            return true;
        }

        return false;
    }

}//EndClass
