/*
 * Keeps one numbered vault of a player's items in a YAML file named by the owner's UUID under
 * plugins/KZVaults/StoredVaults. findPlayer must run first: it sets the owner and vault number,
 * then fills an inventory from the "Vault.<n>.Stored" list, sized by op status or vaultsize
 * permissions. saveInventory writes an inventory back to that list, with "EX;<slot>" markers over
 * empty slots, and keeps entries beyond the shown slots. openInventory and setInUse share the
 * "Vault.<n>.Opened" flag, and each item travels as one ';'-separated string made by
 * convertItemStackToString and read by interpretStringToItem.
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

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack;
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
 * saveInventory relies on the StoredItems map filled by an earlier load on the same instance, so
 * the slots beyond the shown inventory come from that load.
 */
public class VaultV1_8_3 {
    /**
     * Names the YAML file used by every load, save and flag call; it is null until findPlayer or
     * setOwner runs.
     */
    private UUID Owner;
    /**
     * Only used in the inventory title; it comes from the online player if there is one, else from
     * the offline record.
     */
    private String OwnerName;
    /**
     * The inventory that openInventory shows; replaced by convertToInventory and again by each
     * saveInventory call.
     */
    private Inventory Storage;
    /**
     * Selects the "Vault.<n>" section of the owner's file, so one file can hold several vaults.
     */
    private Integer vaultNumber;
    // Each stored item's entry by slot, as loaded; those past the inventory saved are written back.
    private TreeMap<Integer, String> StoredItems = new TreeMap<Integer, String>();
    /**
     * Supplies the server version code that picks the NMS classes used for glow handling.
     */
    KZVault Main;
    /**
     * Builds a 54-slot placeholder and defaults to vault 1; both are replaced once findPlayer
     * loads a real owner.
     */
    public VaultV1_8_3(KZVault Main){
        this.Storage = Bukkit.createInventory(null, 6*9, ChatColor.translateAlternateColorCodes('&', "----&7'&6s &fV&3 " + vaultNumber));
        this.vaultNumber = 1;
        this.Main = Main;
    }
    public UUID getOwner() {
        return Owner;
    }
    public void setOwner(UUID newOwner){
        this.Owner = newOwner;
    }



    /**
     * Owner and number are set before convertToInventory because it reads both to find the file,
     * the section and the title.
     */
    public void findPlayer(UUID uuid, Integer vaultNumber){
        setOwner(uuid);
        this.vaultNumber = vaultNumber;
        Player player = Bukkit.getPlayer(uuid);
        if(player != null){
            this.OwnerName = player.getName();
        }else{
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            this.OwnerName = offlinePlayer.getName();
        }
        convertToInventory();
    }
    /**
     * Returns a row count from 1 to 6. Ops get 6; otherwise the loop keeps the last i whose
     * kzvault.vaultsize.i permission is held, so the highest wins: holding .2 and .4 gives 4 rows,
     * 36 slots, and holding none leaves 1.
     */
    private int getVaultSize(UUID uuid){
        int Final = 1;
        // Offline players are checked against the name of the server's first world, since there is
        // no current world to ask.
        if(Bukkit.getPlayer(uuid) == null){
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            if(offlinePlayer.isOp()){
                return 6;
            }
            for(int i = 1; i < 7; i++){
                if (KZVault.getPermissions().playerHas(Bukkit.getWorlds().get(0).getName(), offlinePlayer, "kzvault.vaultsize." + i)) {
                    Final = i;
                }
            }
        }else{
            Player player = Bukkit.getPlayer(uuid);
            if(player.isOp()){
                return 6;
            }
            for(int i = 1; i < 7; i++){
                if (KZVault.getPermissions().has(player, "kzvault.vaultsize." + i)) {
                    Final = i;
                }
            }
        }
        if(Final > 6){
            Final = 6;
        }
        return Final;
    }

    @SuppressWarnings("deprecation")
    private void convertToInventory(){
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        Inventory Inv = Bukkit.createInventory(null, getVaultSize(Owner) * 9, ChatColor.translateAlternateColorCodes('&',"&8" + this.OwnerName + "'s V#&9 " + vaultNumber));
        // A file without any "Vault" section gives an empty inventory of the permitted size and
        // adds nothing to StoredItems.
        if(Data.get("Vault") == null){
            this.Storage = Inv;
            return;
        }
        int LoopNumber = 0;
        for(String dataSet : Data.getStringList("Vault." + vaultNumber + ".Stored")){
            if(!dataSet.startsWith("EX;")) {
                // Every entry is kept by slot; one past the owner's current rows is not shown.
                StoredItems.put(LoopNumber, dataSet);
                if(LoopNumber < Inv.getSize()){
                    Inv.setItem(LoopNumber, interpretStringToItem(dataSet));
                }
                LoopNumber++;
            }else {
                String[] dataSetM = dataSet.split(";");
                // A marker without a number after "EX;" makes parseInt throw, and the load stops
                // there.
                LoopNumber = Integer.parseInt(dataSetM[1]);
                // A marker equal to the slot count, such as "EX;27" for 3 rows, is pulled back to
                // the last slot, 26, so the next item is placed there and shown.
                if(LoopNumber == getVaultSize(Owner) * 9){
                    LoopNumber  = getVaultSize(Owner) * 9 - 1;
                }
            }
        }
        // Storage is only replaced after the whole list is read, so a throw above leaves the
        // previous inventory in place.
        this.Storage = Inv;

    }
    /**
     * Rewrites only this vault's Stored list; the file is loaded first so other vault numbers and
     * the Opened flag survive the save.
     */
    public void saveInventory(Inventory inventory){
        this.Storage = inventory;
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        List<String> ListOfItems = new ArrayList<>();
        // Trace: contents [A, null, null, B] give "A", "EX;3", "B"; a leading empty slot gives
        // "EX;1" before the first item, and trailing empty slots add nothing.
        ItemStack[] ItemsInStorage = inventory.getContents();
        if(ItemsInStorage != null){
            // Set by each empty slot so the next item writes a marker; a run of several empty
            // slots still gives only one marker.
            boolean lastAIR = false;
            // The loop runs over the passed inventory's size, not the owner's current permitted
            // size, so items are saved even if that size changed since the vault was opened.
            for(int i = 0; i < ItemsInStorage.length; i++){
                if(ItemsInStorage[i] != null){
                    if(lastAIR){
                        lastAIR = false;
                        ListOfItems.add("EX;" + i);   // marks the slot where items continue after empty slots
                    }
                    ListOfItems.add(convertItemStackToString(ItemsInStorage[i]));
                }else{
                    lastAIR = true;
                }
            }
            // Stored items in slots past this inventory, which its viewer could not see, follow its own.
            for(Map.Entry<Integer, String> Stored : StoredItems.tailMap(ItemsInStorage.length).entrySet()){
                // For example, a 27-slot inventory saved while slot 40 held "X" gets "EX;40" and
                // then "X" after its own items.
                ListOfItems.add("EX;" + Stored.getKey());
                ListOfItems.add(Stored.getValue());
            }
        }
        // The whole list is replaced, so a slot emptied in the inventory, within its size, is
        // dropped from the file.
        Data.set("Vault." + vaultNumber + ".Stored", ListOfItems);
        try {
            Data.save(VaultFile);
        } catch (IOException e) {
            // On IOException the file stays as before while Storage already holds the new
            // inventory; the error is only reported on the console.
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',"&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Jordan?"));
        }
    }

    @SuppressWarnings("deprecation")
    private ItemStack interpretStringToItem(String dataString){
        String[] ItemInfo = dataString.split(";");
        String ItemType = ItemInfo[0];
        Integer ItemAmount = Integer.parseInt(ItemInfo[1]);
        Short ItemDurability = Short.parseShort((ItemInfo[2]));
        String ItemName = ItemInfo[3];
        String ItemLore = ItemInfo[4];
        String ItemEnchants = ItemInfo[5];
        String ItemEffects = ItemInfo[6];
        String ItemColor = "null";
        String hasEnchGlow = "false";
        if(ItemInfo.length == 8){
            ItemColor = ItemInfo[7];
        }if(ItemInfo.length == 9){
            ItemColor = ItemInfo[7];
            hasEnchGlow = ItemInfo[8];
        }
        ItemStack Item = new ItemStack(Material.valueOf(ItemType), ItemAmount);
        Item.setDurability((ItemDurability));
        ItemMeta itemMeta = Item.getItemMeta();
        if(!ItemName.equalsIgnoreCase("null")){
            itemMeta.setDisplayName(VaultV1_7.unescapeField(ItemName));
        }
        if(!ItemLore.equalsIgnoreCase("null")){
            // Lore is split on "%^^%" before each part is unescaped, the reverse of the writer,
            // which joins the lines first and then escapes the joined text.
            String[] ItemLores = ItemInfo[4].split("%\\^\\^%");
            List<String> Lores = new ArrayList<>();
            for(String Lore : ItemLores){
                Lores.add(VaultV1_7.unescapeField(Lore));
            }
            itemMeta.setLore(Lores);
        }
        if(!ItemEnchants.equalsIgnoreCase("null")){
            // Books take this field as stored enchantments further down, not as enchantments on
            // the item itself.
            if(Item.getType() != Material.ENCHANTED_BOOK){
                String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
                for(String Enchants : ItemEnchantmentsTotal){
                    String[] ItemEnchantmentS = Enchants.split(">");
                    // Each "NAME>level" pair is added with the level limit ignored, so levels
                    // above the normal maximum come back as saved.
                    itemMeta.addEnchant(Enchantment.getByName(ItemEnchantmentS[0]), Integer.parseInt(ItemEnchantmentS[1]), true);
                }
            }
        }
        if(Item.getType() == Material.POTION){
            PotionMeta potionMeta;
            potionMeta = (PotionMeta) itemMeta;
            if(!ItemEffects.equalsIgnoreCase("null")){
                String[] ItemPotionsTotal = ItemInfo[6].split("::");
                for(String Effects : ItemPotionsTotal){
                    String[] ItemEffectsData = Effects.split(">");
                    // The field holds amplifier then duration, but PotionEffect takes duration
                    // then amplifier, hence index 2 before 1: "SPEED>1>600" becomes 600 ticks at
                    // amplifier 1.
                    potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.getByName(ItemEffectsData[0]), Integer.parseInt(ItemEffectsData[2]), Integer.parseInt(ItemEffectsData[1])), true);
                }
            }
            itemMeta = potionMeta;
        }
        if(Item.getType() == Material.ENCHANTED_BOOK){
            EnchantmentStorageMeta storageMeta;
            storageMeta = (EnchantmentStorageMeta) itemMeta;
            if(!ItemEnchants.equalsIgnoreCase("null")){
                String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
                for(String Enchants : ItemEnchantmentsTotal){
                    String[] ItemEnchantmentS = Enchants.split(">");
                    storageMeta.addStoredEnchant(Enchantment.getByName(ItemEnchantmentS[0]), Integer.parseInt(ItemEnchantmentS[1]), true);
                }
            }
            itemMeta = storageMeta;
        }
        // Color is "r>g>b", for example "160>101>64"; a "null" color leaves the armor's color
        // unset here.
        if (Item.getType() == Material.LEATHER_BOOTS || Item.getType() == Material.LEATHER_LEGGINGS || Item.getType() == Material.LEATHER_CHESTPLATE || Item.getType() == Material.LEATHER_HELMET) {
            LeatherArmorMeta leatherMeta;
            leatherMeta = (LeatherArmorMeta) itemMeta;
            if (!ItemColor.equalsIgnoreCase("null")) {
                String[] ItemColorTotal = ItemColor.split(">");
                leatherMeta.setColor(Color.fromRGB(Integer.parseInt(ItemColorTotal[0]), Integer.parseInt(ItemColorTotal[1]), Integer.parseInt(ItemColorTotal[2])));
            }
            itemMeta = leatherMeta;
        }
        // addEnchantGlow copies the finished stack, meta included, into NMS form, so the meta must
        // be in place first.
        Item.setItemMeta(itemMeta);
        if(hasEnchGlow.equalsIgnoreCase("true")){
            // The returned stack is a new mirror, so Item is reassigned rather than changed in
            // place.
            Item = addEnchantGlow(Item);
        }
        return Item;
    }

    /**
     * Adds an empty "ench" NBT list, which gives the glint without any real enchantment. Only the
     * 183 code, the one this class serves, is handled here.
     */
    private ItemStack addEnchantGlow(ItemStack itemStack) {
        // Main.version must be a plain number such as 183; anything else makes parseInt throw.
        int vers = Integer.parseInt(Main.version);
        if(vers == 183){
            net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
            net.minecraft.server.v1_8_R2.NBTTagCompound tag = null;
            // A stack without a tag gets a new empty compound; one that has a tag keeps it,
            // fetched on the next line.
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_8_R2.NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            net.minecraft.server.v1_8_R2.NBTTagList ench = new net.minecraft.server.v1_8_R2.NBTTagList();
            // An existing "ench" list is kept, with its enchantments.
            if (tag.get("ench") == null) tag.set("ench", ench);
            nmsStack.setTag(tag);
            // asNMSCopy worked on a copy, so the caller's stack is untouched and this mirror is
            // the one carrying the glow.
            return CraftItemStack.asCraftMirror(nmsStack);
        }else{
            return null;
        }
    }

    /**
     * True when the stack's NMS tag has an "ench" key, checked with the classes matching the code
     * in Main.version; an unknown code gives false. A stack with ordinary enchantments also has an
     * "ench" list, so it is saved with glow "true", and on load that list is kept.
     */
    private Boolean hasEnchGlow(ItemStack itemStack){
        int vers = Integer.parseInt(Main.version);
        if(vers == 112 || vers == 1121){
            net.minecraft.server.v1_12_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(itemStack);
            net.minecraft.server.v1_12_R1.NBTTagCompound tag = null;
            // The new compound is set only on the NMS copy, so checking does not change the item
            // being saved.
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_12_R1.NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            boolean isEnchantGlow = false;
            if (tag.get("ench") != null) isEnchantGlow = true;
            return isEnchantGlow;
        }else if(vers == 17){
            net.minecraft.server.v1_7_R4.ItemStack nmsStack = org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack.asNMSCopy(itemStack);
            net.minecraft.server.v1_7_R4.NBTTagCompound tag = null;
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_7_R4.NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            boolean isEnchantGlow = false;
            if (tag.get("ench") != null) isEnchantGlow = true;
            return isEnchantGlow;
        }else if(vers == 18){
            net.minecraft.server.v1_8_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(itemStack);
            net.minecraft.server.v1_8_R1.NBTTagCompound tag = null;
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_8_R1.NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            boolean isEnchantGlow = false;
            if (tag.get("ench") != null) isEnchantGlow = true;
            return isEnchantGlow;
        }else if(vers == 19 || vers == 192){
            net.minecraft.server.v1_9_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(itemStack);
            net.minecraft.server.v1_9_R1.NBTTagCompound tag = null;
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_9_R1.NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            boolean isEnchantGlow = false;
            if (tag.get("ench") != null) isEnchantGlow = true;
            return isEnchantGlow;
        }else if(vers == 194){
            net.minecraft.server.v1_9_R2.ItemStack nmsStack = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(itemStack);
            net.minecraft.server.v1_9_R2.NBTTagCompound tag = null;
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_9_R2.NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            boolean isEnchantGlow = false;
            if (tag.get("ench") != null) isEnchantGlow = true;
            return isEnchantGlow;
        }else if(vers == 110){
            net.minecraft.server.v1_10_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack.asNMSCopy(itemStack);
            net.minecraft.server.v1_10_R1.NBTTagCompound tag = null;
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_10_R1.NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            boolean isEnchantGlow = false;
            if (tag.get("ench") != null) isEnchantGlow = true;
            return isEnchantGlow;
        }else if(vers == 183){
            net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
            net.minecraft.server.v1_8_R2.NBTTagCompound tag = null;
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_8_R2.NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            boolean isEnchantGlow = false;
            if (tag.get("ench") != null) isEnchantGlow = true;
            return isEnchantGlow;
        }else if(vers == 184 || vers == 185 || vers == 186 || vers == 187){
            net.minecraft.server.v1_8_R3.ItemStack nmsStack = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(itemStack);
            net.minecraft.server.v1_8_R3.NBTTagCompound tag = null;
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_8_R3.NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            boolean isEnchantGlow = false;
            if (tag.get("ench") != null) isEnchantGlow = true;
            return isEnchantGlow;
        }else if(vers == 111 || vers == 1111 || vers == 1112){
            net.minecraft.server.v1_11_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(itemStack);
            net.minecraft.server.v1_11_R1.NBTTagCompound tag = null;
            if (!nmsStack.hasTag()) {
                tag = new net.minecraft.server.v1_11_R1.NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            boolean isEnchantGlow = false;
            if (tag.get("ench") != null) isEnchantGlow = true;
            return isEnchantGlow;
        }else{
            return false;
        }
    }
    @SuppressWarnings("deprecation")
    private String convertItemStackToString(ItemStack itemStack){
        // "EX" without a slot number is never read back as a marker by convertToInventory, because
        // only entries starting with "EX;" count as markers.
        if(itemStack == null){
            return "EX";
        }
        // A missing display name is written as "null", the word the reader treats as absent.
        String ItemName = itemStack.getItemMeta().getDisplayName();
        if(ItemName == null){
            ItemName = "null";
        }
        String ItemType = itemStack.getType().toString();
        Integer ItemAmount = itemStack.getAmount();
        List<String> ItemLore = itemStack.getItemMeta().getLore();
        List<Enchantment> ItemEnchants = new ArrayList<Enchantment>();
        List<Integer> ItemEnchantsLevels = new ArrayList<Integer>();
        Short Durability = itemStack.getDurability();
        if(Durability == null){
            Durability = 1;
        }
        String Lore = "null";
        String hasEnchantGlow = "false";
        if(hasEnchGlow(itemStack)){
            hasEnchantGlow = "true";
        }
        // Lines are joined with "%^^%": ["a", "b"] becomes "a%^^%b"; an item without lore stays
        // "null".
        if(ItemLore != null){
            for(String Lores : ItemLore){
                if(Lore.equals("null")){
                    Lore = Lores;
                }else{
                    Lore = Lore + "%^^%" + Lores;
                }
            }
        }
        // Enchantments are collected in Enchantment.values() order, with levels in a parallel list
        // kept in step by CurrentLoopENCH, giving a field like "DAMAGE_ALL>5::DURABILITY>3".
        Map<Enchantment, Integer> EnchantsOnItem = itemStack.getItemMeta().getEnchants();
        for(Enchantment Enchantments : Enchantment.values()){
            if(EnchantsOnItem.containsKey(Enchantments)){
                ItemEnchants.add(Enchantments);
                ItemEnchantsLevels.add(EnchantsOnItem.get(Enchantments));
            }
        }
        String Enchants = "null";
        if(ItemEnchants != null){
            Integer CurrentLoopENCH = 0;
            for(Enchantment Enchantments : ItemEnchants){
                if(Enchants.equals("null")){
                    Enchants = Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH);
                }else{
                    Enchants = Enchants + "::" + Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH);
                }
                CurrentLoopENCH++;
            }
        }
        String Potions = "null";
        // Only custom effects are written, each as "NAME>amplifier>duration" joined by "::"; a
        // potion without them keeps "null".
        if(itemStack.getType() == Material.POTION){
            PotionMeta potionMeta = (PotionMeta) itemStack.getItemMeta();
            List<PotionEffect> PotionEffects = potionMeta.getCustomEffects();
            for(PotionEffect PotionEffect : PotionEffects){
                if(Potions.equals("null")){
                    Potions = PotionEffect.getType().getName() + ">" + PotionEffect.getAmplifier() + ">" + PotionEffect.getDuration();
                }else{
                    Potions = Potions + "::" + PotionEffect.getType().getName() + ">" + PotionEffect.getAmplifier() + ">" + PotionEffect.getDuration();
                }
            }
        }
        // A book's stored enchantments are appended to the same field as any regular ones; on load
        // a book's whole field becomes stored enchantments.
        if (itemStack.getType() == Material.ENCHANTED_BOOK) {
            EnchantmentStorageMeta StorageMeta = (EnchantmentStorageMeta) itemStack.getItemMeta();
            Map<Enchantment, Integer> StorageEffects = StorageMeta.getStoredEnchants();
            List<String> EnchantsArray = new ArrayList<String>();
            List<Integer> Levels = new ArrayList<Integer>();
            for(Enchantment Enchs : Enchantment.values()){
                if(StorageEffects.containsKey(Enchs)){
                    EnchantsArray.add(Enchs.getName());
                    Levels.add(StorageEffects.get(Enchs));
                }
            }
            int Loop = 0;
            for(String Enchs : EnchantsArray){
                if(Enchants.equals("null")){
                    Enchants = Enchs + ">" + Levels.get(Loop);
                }else{
                    Enchants = Enchants + "::" + Enchs + ">" + Levels.get(Loop);
                }
                Loop++;
            }
        }
        String ColorExportion = "null";
        // Written as "r>g>b" from the meta's color, the form the reader splits on ">".
        if (itemStack.getType() == Material.LEATHER_BOOTS || itemStack.getType() == Material.LEATHER_LEGGINGS || itemStack.getType() == Material.LEATHER_CHESTPLATE || itemStack.getType() == Material.LEATHER_HELMET) {
            LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemStack.getItemMeta();
            ColorExportion = leatherMeta.getColor().getRed() +">" + leatherMeta.getColor().getGreen() +">" + leatherMeta.getColor().getBlue();
        }

        // Field order is type;amount;durability;name;lore;enchants;potions;color;glow. For
        // example, "DIAMOND_SWORD;1;0;null;null;DAMAGE_ALL>5;null;null;true". The reader depends
        // on these positions, so name and lore are escaped: a ";" in them would shift every later field.
        return ItemType + ";" + ItemAmount + ";" + Durability + ";" + VaultV1_7.escapeField(ItemName) + ";" + VaultV1_7.escapeField(Lore) + ";" + Enchants + ";" + Potions + ";" + ColorExportion + ";" + hasEnchantGlow;
    }

    /**
     * Reloads the file before setting only the Opened key, so the Stored list written by
     * saveInventory is kept.
     */
    public void setInUse(boolean setting){
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        Data.set("Vault." + vaultNumber + ".Opened", setting);
        try {
            Data.save(VaultFile);
        } catch (IOException e) {
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',"&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Jordan?"));
        }
    }
    /**
     * A missing Opened key reads as false, so a vault never opened before opens. When the flag is
     * true it returns false without opening; nothing here clears the flag, only a later
     * setInUse(false).
     */
    public boolean openInventory(Player player){
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        if(!Data.getBoolean("Vault." + vaultNumber + ".Opened")){
            // Storage is the inventory from the last load or save on this instance, not a fresh
            // read of the file.
            player.openInventory(this.Storage);
            setInUse(true);
            return true;
        }else{
            return false;
        }
    }

}
