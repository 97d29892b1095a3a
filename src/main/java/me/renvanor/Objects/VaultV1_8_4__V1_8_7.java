/*
 * Loads one numbered vault of a player from a per-owner YAML file into a Bukkit chest inventory
 * and writes the edited contents back. Each item becomes one semicolon-separated string holding
 * type, amount, durability, name, lore, enchantments, potion effects, leather colour and a glow
 * flag. Runs of empty slots are encoded as "EX;<slot>" markers, so only occupied slots are stored.
 * findPlayer must run first: it fixes owner, vault number and name and builds the inventory, whose
 * row count comes from the owner's permissions. openInventory then shows it and marks the vault
 * opened, and saveInventory writes it back; StoredItems carries every loaded entry between the
 * two.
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
import net.minecraft.server.v1_8_R3.NBTTagCompound;
import net.minecraft.server.v1_8_R3.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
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
 * One instance serves one owner and vault number, both set by findPlayer; every file path and YAML
 * key below is built from them.
 */
public class VaultV1_8_4__V1_8_7 {

    // Main Methods File Var
    KZVault Main;

    // Current Owner of Vault
    private UUID Owner;
    // Owner Player Name
    private String OwnerName;

    // Vault Inventory
    private Inventory Storage;
    // VaultNumber For Saving
    private Integer vaultNumber;
    // Each stored item's entry by slot, as loaded; those past the inventory saved are written back.
    private TreeMap<Integer, String> StoredItems = new TreeMap<Integer, String>();

    // Constructor
    public VaultV1_8_4__V1_8_7(KZVault Main){
        // This is a six-row placeholder only; convertToInventory replaces Storage with the sized
        // vault once findPlayer runs.
        Storage = Bukkit.createInventory(null, 6 * 9, ChatColor.translateAlternateColorCodes('&', "----&7'&6s &fV&3 " + vaultNumber));
        vaultNumber = 1;
        this.Main = Main;
    }

    // Return Vault Owner
    public UUID getOwner(){
        return Owner;
    }

    // Change Owner of Vault
    public void setOwner(UUID newOwner){
        this.Owner = newOwner;
    }

    // Find Correct Player code for format
    public void findPlayer(UUID UUID, Integer vaultNumber){
        // Owner and vaultNumber must be set before convertToInventory, which uses both for the
        // file name and the "Vault.<n>.Stored" key.
        setOwner(UUID);
        this.vaultNumber = vaultNumber;
        // The online player is preferred and the offline record is the fallback; OwnerName only
        // feeds the inventory title.
        Player player = Bukkit.getPlayer(UUID);
        if (player != null){
            OwnerName = player.getName();
        } else{
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(UUID);
            OwnerName = offlinePlayer.getName();
        }
        convertToInventory();
    }

    // Get Vault Size
    private int getVaultSize(UUID UUID){
        // Returns a row count from 1 to 6, with 1 when no size permission is held. The loop keeps
        // the highest granted node, so holding kzvault.vaultsize.2 and kzvault.vaultsize.4 yields
        // 4; operators get 6 without any check.
        int Final = 1;
        if (Bukkit.getPlayer(UUID) == null){
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(UUID);
            if (offlinePlayer.isOp()){
                return 6;
            }
            for (int i = 1; i<7; i++){
                // Permissions for offline players are checked against the main world, the first one loaded.
                if (KZVault.getPermissions().playerHas(Bukkit.getWorlds().get(0).getName(), offlinePlayer, "kzvault.vaultsize." + i)){
                    Final = i;
                }
            }
        } else {
            Player player = Bukkit.getPlayer(UUID);
            if (player.isOp()){
                return 6;
            }
            for (int i = 1; i<7; i++){
                if (KZVault.getPermissions().has(player, "kzvault.vaultsize." + i)){
                    Final = i;
                }
            }
        }
        if (Final > 6){
            Final = 6;
        }
        return Final;
    }

    // File conversion to inventory
    private void convertToInventory(){
        // The path is relative to the server's working directory, and each owner UUID has one file
        // holding all of that owner's numbered vaults.
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        // The slot count is rows times nine, so an owner with 3 rows gets 27 slots.
        Inventory Inv = Bukkit.createInventory(null, getVaultSize(Owner) * 9, ChatColor.translateAlternateColorCodes('&',"&8" + OwnerName + "'s V#&9 " + vaultNumber));
        // With no "Vault" section in the file, the vault opens empty and StoredItems stays
        // untouched.
        if (Data.get("Vault") != null) {
            int LoopNumber = 0;
            // LoopNumber is the slot the next plain entry lands in. For example ["STONE;…",
            // "EX;5", "DIRT;…"] puts stone in slot 0 and dirt in slot 5.
            for (String dataSet : Data.getStringList("Vault." + vaultNumber + ".Stored")) {
                if (!dataSet.startsWith("EX;")){
                    // Every entry is kept by slot; one past the owner's current rows is not shown.
                    StoredItems.put(LoopNumber, dataSet);
                    if (LoopNumber < Inv.getSize()) {
                        Inv.setItem(LoopNumber, interpretStringToItem(dataSet));
                    }
                    LoopNumber++;
                } else{
                    // "EX;<slot>" entries skip ahead to the given slot
                    String[] dataSetM = dataSet.split(";");
                    // A marker whose number is not an integer throws NumberFormatException and
                    // aborts the whole load.
                    LoopNumber = Integer.parseInt(dataSetM[1]);
                    // A marker pointing exactly one past the last slot is pulled back onto it:
                    // with 3 rows, "EX;27" becomes 26.
                    if (LoopNumber == getVaultSize(Owner) * 9){
                        LoopNumber = getVaultSize(Owner) * 9 - 1;
                    }
                }
            }
            Storage = Inv;
        } else{
            Storage = Inv;
            return;
        }
    }

    // Save Inventory to File
    public void saveInventory(Inventory inventory){
        // The passed inventory becomes the vault's current contents even before the write
        // succeeds.
        Storage = inventory;
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        // The file is reloaded rather than rebuilt, so other vault numbers and the Opened flag
        // survive this save.
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        List<String> ListOfItems = new ArrayList<>();
        ItemStack[] ItemsInStorage = inventory.getContents();
        if (ItemsInStorage != null) {
            // Items in slots 0, 1 and 4 produce [item0, item1, "EX;4", item4]. Trailing empty
            // slots produce nothing.
            boolean lastAIR = false; // Set when empty slots were skipped since the last stored item
            // Every slot of the passed inventory is written, even if the owner's row count changed
            // while it was open.
            for (int i = 0; i < ItemsInStorage.length; i++) {
                if (ItemsInStorage[i] != null) {
                    if (lastAIR) {
                        lastAIR = false;
                        ListOfItems.add("EX;" + i);
                    }
                    ListOfItems.add(convertItemStackToString(ItemsInStorage[i]));
                } else{
                    lastAIR = true;
                }
            }
            // Stored items in slots past this inventory, which its viewer could not see, follow its own.
            for (Map.Entry<Integer, String> Stored : StoredItems.tailMap(ItemsInStorage.length).entrySet()) {
                ListOfItems.add("EX;" + Stored.getKey());
                ListOfItems.add(Stored.getValue());
            }
        }
        // The whole list for this vault is replaced, so entries not rebuilt above are dropped from
        // the file.
        Data.set("Vault." + vaultNumber + ".Stored", ListOfItems);
        try {
            Data.save(VaultFile);
        } catch (IOException e) {
            // A failed write is only reported to the console; the caller gets no signal and the
            // file keeps its previous contents.
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Velmar?"));
        }
    }

    // Interpret a ItemData String to item
    private ItemStack interpretStringToItem(String dataString){
        // Splitting with splitFields undoes escapeField, so names and lore that contain ';' or '\'
        // round-trip.
        String[] ItemInfo = splitFields(dataString);
        String ItemType = ItemInfo[0];
        // The field order must match what convertItemStackToString writes. An unknown type name
        // makes Material.valueOf throw, and fewer than seven fields throws an index exception.
        Integer ItemAmount = Integer.parseInt(ItemInfo[1]);
        Short ItemDurability = Short.parseShort(ItemInfo[2]);
        String ItemName = ItemInfo[3];
        String ItemLore = ItemInfo[4];
        String ItemEnchants = ItemInfo[5];
        String ItemEffects = ItemInfo[6];
        String ItemColor = "null";
        String hasEnchGlow = "false";
        // Seven fields carry no colour or glow; eight add the colour; nine add the colour and the
        // glow flag.
        if (ItemInfo.length == 8){
            ItemColor = ItemInfo[7];
        }
        if (ItemInfo.length == 9){
            ItemColor = ItemInfo[7];
            hasEnchGlow = ItemInfo[8];
        }
        ItemStack Item = new ItemStack(Material.valueOf(ItemType), ItemAmount);
        Item.setDurability(ItemDurability);
        ItemMeta itemMeta = Item.getItemMeta();
        // In every optional field, the text "null" in any case means absent.
        if (!ItemName.equalsIgnoreCase("null")){
            itemMeta.setDisplayName(ItemName);
        }
        if (!ItemLore.equalsIgnoreCase("null")){
            // Lore lines are joined with "%^^%" when saved. The carets are escaped because split
            // takes a regex.
            String[] ItemLores = ItemInfo[4].split("%\\^\\^%");
            List<String> Lores = new ArrayList<>();
            for (String Lore : ItemLores){
                Lores.add(Lore);
            }
            itemMeta.setLore(Lores);
        }
        if (!ItemEnchants.equalsIgnoreCase("null")) {
            // Enchanted books keep their enchantments as stored enchantments, applied below, so
            // they are not added as normal ones here. Passing true lets levels above the normal
            // maximum through.
            if (Item.getType() != Material.ENCHANTED_BOOK){
                String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
                for (String Enchants : ItemEnchantmentsTotal) {
                    String[] ItemEnchantmentS = Enchants.split(">");
                    itemMeta.addEnchant(Enchantment.getByName(ItemEnchantmentS[0]),
                            Integer.parseInt(ItemEnchantmentS[1]), true);
                }
            }
        }
        if (Item.getType() == Material.POTION){
            PotionMeta potionMeta = (PotionMeta) itemMeta;
            if (!ItemEffects.equalsIgnoreCase("null")){
                String[] ItemPotionsTotal = ItemInfo[6].split("::");
                for (String Effects : ItemPotionsTotal){
                    String[] ItemEffectsData = Effects.split(">");
                    // Entries are saved as name>amplifier>duration, but the constructor takes
                    // duration before amplifier, hence index 2 before index 1. "SPEED>1>600" gives
                    // 600 ticks at amplifier 1.
                    potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.getByName(ItemEffectsData[0]),
                            Integer.parseInt(ItemEffectsData[2]), Integer.parseInt(ItemEffectsData[1])), true);
                }
            }
            itemMeta = potionMeta;
        }
        if (Item.getType() == Material.ENCHANTED_BOOK){
            EnchantmentStorageMeta storageMeta = (EnchantmentStorageMeta) itemMeta;
            if (!ItemEnchants.equalsIgnoreCase("null")) {
                String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
                for (String Enchants : ItemEnchantmentsTotal) {
                    String[] ItemEnchantmentS = Enchants.split(">");
                    storageMeta.addStoredEnchant(Enchantment.getByName(ItemEnchantmentS[0]),
                            Integer.parseInt(ItemEnchantmentS[1]), true);
                }
            }
            itemMeta = storageMeta;
        }
        if (Item.getType() == Material.LEATHER_BOOTS || Item.getType() == Material.LEATHER_LEGGINGS
                || Item.getType() == Material.LEATHER_CHESTPLATE || Item.getType() == Material.LEATHER_HELMET){
            LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemMeta;
            if (!ItemColor.equalsIgnoreCase("null")){
                // The colour is saved as red>green>blue; "255>0>0" restores pure red.
                String[] ItemColorTotal = ItemColor.split(">");
                leatherMeta.setColor(Color.fromRGB(Integer.parseInt(ItemColorTotal[0]), Integer.parseInt(ItemColorTotal[1]),
                        Integer.parseInt(ItemColorTotal[2])));
            }
            itemMeta = leatherMeta;
        }
        // The meta is set once, after all type-specific changes. The glow is applied afterwards
        // because it works on a copy of the finished stack.
        Item.setItemMeta(itemMeta);
        if (hasEnchGlow.equalsIgnoreCase("true")){
            Item = addEnchantGlow(Item);
        }
        return Item;
    }

    // Add Enchantment Glow
    private ItemStack addEnchantGlow(ItemStack stack){
        // Main.version must parse as an integer. Only 184 to 187 are handled; any other value
        // returns null, and setItem then leaves the slot empty.
        int vers = Integer.parseInt(Main.version);
        if (vers == 184 || vers == 185 || vers == 186 || vers == 187) {
            // asNMSCopy works on a copy and asCraftMirror wraps the result, so the returned stack
            // is new and callers must use it instead of the argument.
            net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
            NBTTagCompound tag = null;
            // The item's tag is fetched, or a fresh one is created and attached first, so the
            // "ench" lookup below always has a compound to read.
            if (!nmsStack.hasTag()) {
                tag = new NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            // Keep existing enchantments; only add an empty list when none is present
            if (tag.get("ench") == null) {
                NBTTagList ench = new NBTTagList();
                tag.set("ench", ench);
            }
            nmsStack.setTag(tag);
            stack = CraftItemStack.asCraftMirror(nmsStack);
            return stack;
        }
        return null;
    }

    // Has Enchantment Glow
    private Boolean hasEnchGlow(ItemStack stack){
        boolean Glow = false;
        int vers = Integer.parseInt(Main.version);
        if (vers == 184 || vers == 185 || vers == 186 || vers == 187) {
            net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
            NBTTagCompound tag = null;
            if (!nmsStack.hasTag()) {
                tag = new NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            if (tag.get("ench") != null){
                Glow = true;
            }
        }
        return Glow;
    }

    // Convert Item To String for file
    private String convertItemStackToString(ItemStack stack){
        // A null stack becomes a bare "EX" rather than an item string.
        if (stack == null){
            return "EX";
        }
        // Items without a custom name give null here, which is stored as the text "null".
        String ItemName = stack.getItemMeta().getDisplayName();
        if (ItemName == null){
            ItemName = "null";
        }
        String ItemType = stack.getType().toString();
        Integer ItemAmount = stack.getAmount();
        List<String> ItemLore = stack.getItemMeta().getLore();
        List<Enchantment> ItemEnchants = new ArrayList<>();
        List<Integer> ItemEnchantsLevels = new ArrayList<>();
        Short Durability = stack.getDurability();
        if (Durability == null){
            Durability = 1;
        }
        String Lore = "null";
        String hasEnchantGlow = "false";
        if (hasEnchGlow(stack)){
            hasEnchantGlow = "true";
        }
        // Lore lines are joined with "%^^%", so ["a", "b"] becomes "a%^^%b"; no lore leaves
        // "null".
        if (ItemLore != null){
            for (String Lores : ItemLore){
                if (Lore.equals("null")){
                    Lore = Lores;
                } else{
                    Lore = Lore + "%^^%" + Lores;
                }
            }
        }
        Map<Enchantment, Integer> EnchantsOnItem = stack.getItemMeta().getEnchants();
        // Walking Enchantment.values() fixes the output order to that list rather than map order.
        // The two lists stay index-aligned for the loop below.
        for (Enchantment Enchantments : Enchantment.values()){
            if (EnchantsOnItem.containsKey(Enchantments)){
                ItemEnchants.add(Enchantments);
                ItemEnchantsLevels.add(EnchantsOnItem.get(Enchantments));
            }
        }
        String Enchants = "null";
        if (ItemEnchants != null){
            Integer CurrentLoopENCH = 0;
            for (Enchantment Enchantments : ItemEnchants){
                if (Enchants.equals("null")){
                    // Entries are NAME>level joined by "::", for example
                    // "DAMAGE_ALL>5::DURABILITY>3"; with none the field stays "null".
                    Enchants = Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH);
                } else{
                    Enchants = Enchants + "::" + Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH);
                }
                CurrentLoopENCH++;
            }
        }
        String Potions = "null";
        // Only custom effects are written, as type>amplifier>duration joined by "::". The base
        // potion travels in the durability field.
        if (stack.getType() == Material.POTION){
            PotionMeta potionMeta = (PotionMeta) stack.getItemMeta();
            List<PotionEffect> PotionEffects = potionMeta.getCustomEffects();
            for (PotionEffect effect : PotionEffects){
                if (Potions.equals("null")){
                    Potions = effect.getType().getName() + ">" + effect.getAmplifier() + ">" +
                            effect.getDuration();
                } else{
                    Potions = Potions + "::" + effect.getType().getName() + ">" + effect.getAmplifier() + ">" +
                            effect.getDuration();
                }
            }
        }
        // Book enchantments share the enchantment field with normal ones; interpretStringToItem
        // routes them by item type.
        if (stack.getType() == Material.ENCHANTED_BOOK){
            EnchantmentStorageMeta StorageMeta = (EnchantmentStorageMeta) stack.getItemMeta();
            Map<Enchantment, Integer> StorageEffects = StorageMeta.getStoredEnchants();
            List<String> EnchantsArray = new ArrayList<>();
            List<Integer> Levels = new ArrayList<>();
            for (Enchantment Enchs : Enchantment.values()){
                if (StorageEffects.containsKey(Enchs)){
                    EnchantsArray.add(Enchs.getName());
                    Levels.add(StorageEffects.get(Enchs));
                }
            }
            int Loop = 0;
            for (String Enchs : EnchantsArray){
                if (Enchants.equals("null")){
                    Enchants = Enchs + ">" + Levels.get(Loop);
                } else{
                    Enchants = Enchants + "::" + Enchs + ">" + Levels.get(Loop);
                }
                Loop++;
            }
        }
        String ColorExportion = "null";
        if (stack.getType() == Material.LEATHER_BOOTS || stack.getType() == Material.LEATHER_LEGGINGS
                || stack.getType() == Material.LEATHER_CHESTPLATE || stack.getType() == Material.LEATHER_HELMET){
            LeatherArmorMeta leatherMeta = (LeatherArmorMeta) stack.getItemMeta();
            // The colour is written as red>green>blue, the order the reader expects.
            ColorExportion = leatherMeta.getColor().getRed() + ">" + leatherMeta.getColor().getGreen() + ">"
                    + leatherMeta.getColor().getBlue();
        }

        // Only the name and lore are escaped, since they are free text; the other fields come from
        // enum names and numbers.
        return ItemType + ";" + ItemAmount + ";" + Durability + ";"
                + escapeField(ItemName) + ";" + escapeField(Lore) + ";" + Enchants + ";" + Potions + ";" + ColorExportion + ";" + hasEnchantGlow;
    }

    // Escape field separators inside free text fields
    private static String escapeField(String value){
        // Backslashes are doubled first so the escapes added for ';' are not doubled again: "a;b"
        // becomes "a\;b" and "a\b" becomes "a\\b".
        return value.replace("\\", "\\\\").replace(";", "\\;");
    }

    // Split an ItemData String into its fields, honouring escaped separators
    private static String[] splitFields(String data){
        // Scans one character at a time. A backslash followed by '\' or ';' emits that next
        // character literally, and an unescaped ';' closes a field: "STONE;1;0;a\;b" yields STONE,
        // 1, 0 and "a;b".
        List<String> fields = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < data.length(); i++){
            char c = data.charAt(i);
            if (c == '\\' && i + 1 < data.length() && (data.charAt(i + 1) == '\\' || data.charAt(i + 1) == ';')){
                current.append(data.charAt(++i));
            } else if (c == ';'){
                fields.add(current.toString());
                current.setLength(0);
            } else{
                current.append(c);
            }
        }
        // The last field is always added, so "A;;B" gives three fields and a trailing ';' gives an
        // empty last field.
        fields.add(current.toString());
        return fields.toArray(new String[0]);
    }

    // Set Vault In Use
    public void setInUse(boolean Setting){
        // Only the Opened flag of this vault number changes; the reload keeps every other key in
        // the file.
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        Data.set("Vault." + vaultNumber + ".Opened", Setting);
        try {
            Data.save(VaultFile);
        } catch (IOException e) {
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Velmar?"));
        }
    }

    // Open Vault if possible
    public boolean openInventory(Player player){
        // Reading the flag from disk means a vault marked opened by any instance blocks this one
        // until the flag is written false. A missing key reads as false.
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        boolean Open = true;
        if (Data.getBoolean("Vault." + vaultNumber + ".Opened")){
            Open = false;
        }
        if (Open){
            // The inventory is shown before the flag is written, so a failed save still leaves the
            // vault open on screen.
            player.openInventory(Storage);
            setInUse(true);
            return true;
        } else{
            // On refusal nothing is shown and no file is written.
            return false;
        }
    }
}
