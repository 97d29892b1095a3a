/*
 * Keeps numbered storage vaults for each player in a YAML file named by the owner's UUID under
 * plugins/KZVaults/StoredVaults, and turns them into chest inventories and back. findPlayer sets
 * the owner and vault number, then loads the list at Vault.<n>.Stored into an inventory whose row
 * count comes from the owner's permissions. openInventory shows it only while Vault.<n>.Opened is
 * false, and then sets that flag. saveInventory writes the contents back and keeps entries that
 * lay beyond the rows shown. Each item is stored as one ';'-separated string, built by
 * convertItemStackToString and read by interpretStringToItem, and 1.12 NBT tags carry the glow.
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
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

/**
 * The owner must be set, as findPlayer does, before any method that touches the file, since every
 * path is built from Owner.toString().
 */
public class VaultV1_12 {

    /**
     * Read only for its version string, which decides whether the NBT glow helpers act.
     */
    KZVault Main;
    private UUID Owner;
    /**
     * Used only in the inventory title; for a player the server has never seen, the offline lookup
     * may give null.
     */
    private String OwnerName;
    /**
     * The inventory shown to players; replaced on each load, and by each save with the inventory
     * passed in.
     */
    private Inventory Storage;
    /**
     * Selects the Vault.<n> section inside the owner's file, so one file holds all of a player's
     * vaults.
     */
    private Integer vaultNumber;
    // Each stored item's entry by slot, as loaded; those past the inventory saved are written back.
    private TreeMap<Integer, String> StoredItems = new TreeMap<Integer, String>();

    /**
     * Starts with a 54-slot placeholder inventory and vault 1; findPlayer replaces both.
     */
    public VaultV1_12(KZVault Main) {
        Storage = Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', "----&7'&6s &fV&3 " + vaultNumber));
        vaultNumber = 1;
        this.Main = Main;
    }

    public UUID getOwner() {
        return Owner;
    }

    public void setOwner(UUID newOwner) {
        Owner = newOwner;
    }

    /**
     * Takes the name from the online player, or else from the offline record, for the title, then
     * loads this vault from disk.
     */
    public void findPlayer(UUID uuid, Integer vaultNumber) {
        setOwner(uuid);
        this.vaultNumber = vaultNumber;
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            OwnerName = player.getName();
        } else {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            OwnerName = offlinePlayer.getName();
        }
        convertToInventory();
    }

    /**
     * Gives the number of rows, from 1 to 6. Operators get 6, and otherwise the highest
     * kzvault.vaultsize.N permission the player holds wins. Offline players are checked against
     * the main world, the first one loaded.
     */
    private int getVaultSize(UUID uuid) {
        // Starts at one row, so a player with no size permission still gets 9 slots. For example,
        // a player holding kzvault.vaultsize.2 and .4 ends with 4, because the loop keeps the last
        // match, which gives 36 slots.
        int Final = 1;
        if (Bukkit.getPlayer(uuid) == null) {
            OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
            if (player.isOp()) return 6;
            for (int i = 1; i < 7; i++) {
                // With no live Player, the lookup takes a world name and the OfflinePlayer
                // instead.
                if (KZVault.getPermissions().playerHas(Bukkit.getWorlds().get(0).getName(), player, "kzvault.vaultsize." + i)) {
                    Final = i;
                }
            }
        } else {
            Player player = Bukkit.getPlayer(uuid);
            if (player.isOp()) return 6;
            for (int i = 1; i < 7; i++) {
                if (KZVault.getPermissions().has(player, "kzvault.vaultsize." + i)) {
                    Final = i;
                }
            }
        }
        if (Final > 6) {
            Final = 6;
        }
        return Final;
    }

    private void convertToInventory() {
        // Loading a missing file gives an empty configuration, so a new player falls into the
        // empty-vault branch below.
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        // The size is read from permissions at each load, so a changed permission takes effect at
        // the next load.
        Inventory Inv = Bukkit.createInventory(null, getVaultSize(Owner) * 9, ChatColor.translateAlternateColorCodes('&', "&8" + OwnerName + "'s V#&9 " + vaultNumber));
        // Only a file with no Vault section at all gives an empty vault here; a file that holds
        // other vault numbers goes on, and getStringList returns an empty list for this one.
        if (Data.get("Vault") == null) {
            Storage = Inv;
            return;
        }
        // Tracks the slot for the next item. For example, [A, "EX;3", B] puts A in slot 0, jumps
        // to 3, and puts B in slot 3.
        Integer LoopNumber = 0;
        for (String dataSet : Data.getStringList("Vault." + vaultNumber + ".Stored")) {
            if (!dataSet.startsWith("EX;")) {
                // Every entry is kept by slot; one past the owner's current rows is not shown.
                StoredItems.put(LoopNumber, dataSet);
                if (LoopNumber < Inv.getSize()) {
                    Inv.setItem(LoopNumber, interpretStringToItem(dataSet));
                }
                LoopNumber++;
            } else {
                // "EX;<slot>" marks a skip over empty slots to the given slot
                String[] dataSetM = dataSet.split(";");
                // A marker with nothing after the ';', or with a non-numeric slot, throws here and
                // stops the load.
                LoopNumber = Integer.parseInt(dataSetM[1]);
                if (LoopNumber == (getVaultSize(Owner) * 9)) {
                    LoopNumber = (getVaultSize(Owner) * 9 - 1);
                }
            }
        }
        Storage = Inv;
    }

    /**
     * Writes every slot of the inventory as a list, using one "EX;<slot>" marker per run of empty
     * slots before the next item. For example, items in slots 0 and 3 give [item, "EX;3", item].
     * Stored items in slots past the inventory, which its viewer could not see, follow.
     */
    public void saveInventory(Inventory inventory) {
        // Storage is replaced first, so later opens show this inventory even if the write below
        // fails.
        Storage = inventory;
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        // The file is read again before writing, so the Opened flag and other vaults' sections
        // survive the save.
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        List<String> ListOfItems = new ArrayList<>();
        ItemStack[] ItemsInStorage = inventory.getContents();
        if (ItemsInStorage != null) {
            boolean lastAIR = false;
            // The bound comes from the inventory passed in, not from the current permission size,
            // which may have changed while it was open.
            for (int i = 0; i < ItemsInStorage.length; i++) {
                // Null slots are empty; trailing empty slots write nothing, because a marker is
                // only added before a following item.
                if (ItemsInStorage[i] != null) {
                    if (lastAIR) {
                        lastAIR = false;
                        ListOfItems.add("EX;" + i);
                    }
                    ListOfItems.add(convertItemStackToString(ItemsInStorage[i]));
                } else {
                    lastAIR = true;
                }
            }
            // Entries at slots the passed inventory lacks are copied unchanged from the last load.
            // For example, with 27 slots and an entry stored at slot 40, this adds "EX;40" and
            // then the entry, so a later load with more rows shows it again.
            for (Map.Entry<Integer, String> Stored : StoredItems.tailMap(ItemsInStorage.length).entrySet()) {
                ListOfItems.add("EX;" + Stored.getKey());
                ListOfItems.add(Stored.getValue());
            }
        }
        // Replaces the whole list for this vault number only.
        Data.set("Vault." + vaultNumber + ".Stored", ListOfItems);
        try {
            Data.save(VaultFile);
        } catch (IOException e) {
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Robin?"));
        }
    }

    /**
     * Parses the ';'-separated record built by convertItemStackToString. Fields 0 to 6 are
     * required, field 7 is the leather colour, field 8 is the glow flag, and field 9 a potion's
     * base data. The literal "null" stands for an absent field.
     */
    private ItemStack interpretStringToItem(String itemString) {
        // For example, "DIAMOND_SWORD;1;0;null;null;DAMAGE_ALL>5;null;null;true" gives one unnamed
        // diamond sword with DAMAGE_ALL at level 5 and the glow flag set.
        String[] ItemInfo = itemString.split(";");
        String ItemType = ItemInfo[0];
        Integer ItemAmount = Integer.parseInt(ItemInfo[1]);
        Short ItemDurability = Short.parseShort(ItemInfo[2]);
        String ItemName = ItemInfo[3];
        String ItemLore = ItemInfo[4];
        String ItemEnchants = ItemInfo[5];
        String ItemEffects = ItemInfo[6];
        String ItemColor = "null";
        String hasEnchGlow = "false";
        // Eight fields carry a colour but no glow flag, nine or more carry both, and seven-field
        // records get neither.
        if (ItemInfo.length == 8) {
            ItemColor = ItemInfo[7];
        }
        if (ItemInfo.length >= 9) {
            ItemColor = ItemInfo[7];
            hasEnchGlow = ItemInfo[8];
        }
        // Material.valueOf throws for an unknown type name, as parseInt does for a bad amount, so
        // one bad record stops the whole load.
        ItemStack Item = new ItemStack(Material.valueOf(ItemType), ItemAmount);
        Item.setDurability(ItemDurability);
        ItemMeta itemMeta = Item.getItemMeta();
        if (!ItemName.equalsIgnoreCase("null")) {
            itemMeta.setDisplayName(unescapeField(ItemName));
        }
        if (!ItemLore.equalsIgnoreCase("null")) {
            // Lines are split on "%^^%" before unescaping; escapeField turns every '%' into "\p",
            // so the separator cannot occur inside a saved line.
            String[] ItemLores = ItemInfo[4].split("%\\^\\^%");
            List<String> Lores = new ArrayList<>();
            for (String Lore : ItemLores) {
                Lores.add(unescapeField(Lore));
            }
            itemMeta.setLore(Lores);
        }
        if (!ItemEnchants.equalsIgnoreCase("null")) {
            // Books are skipped here because their enchantments are stored enchantments, which the
            // ENCHANTED_BOOK block below adds.
            if (!(Item.getType() == Material.ENCHANTED_BOOK)) {
                String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
                for (String Enchants : ItemEnchantmentsTotal) {
                    String[] ItemEnchantmentS = Enchants.split(">");
                    // Each entry is name>level, and the true argument lets levels above the normal
                    // maximum through.
                    itemMeta.addEnchant(Enchantment.getByName(ItemEnchantmentS[0]), Integer.parseInt(ItemEnchantmentS[1]), true);
                }
            }
        }
        if (Item.getType() == Material.POTION) {
            PotionMeta potionMeta = (PotionMeta) itemMeta;
            // The base type is saved as type>extended>upgraded after the glow field.
            if (ItemInfo.length == 10) {
                // For example, "WATER>false>false" gives a plain water base; this is read only
                // when there are exactly ten fields.
                String[] ItemBase = ItemInfo[9].split(">");
                potionMeta.setBasePotionData(new PotionData(PotionType.valueOf(ItemBase[0]), Boolean.parseBoolean(ItemBase[1]), Boolean.parseBoolean(ItemBase[2])));
            }
            if (!ItemEffects.equalsIgnoreCase("null")) {
                String[] ItemPotionsTotal = ItemInfo[6].split("::");
                for (String Effects : ItemPotionsTotal) {
                    String[] ItemEffectsData = Effects.split(">");
                    // Effects are saved as name>amplifier>duration, but the PotionEffect
                    // constructor takes the duration first, hence index 2 before 1. For example,
                    // "SPEED>1>600" gives 600 ticks at amplifier 1.
                    potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.getByName(ItemEffectsData[0]), Integer.parseInt(ItemEffectsData[2]), Integer.parseInt(ItemEffectsData[1])), true);
                }
            }
            itemMeta = potionMeta;
        }
        if (Item.getType() == Material.ENCHANTED_BOOK) {
            EnchantmentStorageMeta enchantBookMeta = (EnchantmentStorageMeta) itemMeta;
            if (!ItemEnchants.equalsIgnoreCase("null")) {
                String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
                for (String Enchants : ItemEnchantmentsTotal) {
                    String[] ItemEnchantmentS = Enchants.split(">");
                    enchantBookMeta.addStoredEnchant(Enchantment.getByName(ItemEnchantmentS[0]), Integer.parseInt(ItemEnchantmentS[1]), true);
                }
            }
            itemMeta = enchantBookMeta;
        }
        if (Item.getType() == Material.LEATHER_BOOTS || Item.getType() == Material.LEATHER_LEGGINGS || Item.getType() == Material.LEATHER_CHESTPLATE || Item.getType() == Material.LEATHER_HELMET) {
            LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemMeta;
            if (!ItemColor.equalsIgnoreCase("null")) {
                String[] ItemColorTotal = ItemColor.split(">");
                // The colour is red>green>blue; Color.fromRGB rejects any part outside 0 to 255.
                leatherMeta.setColor(Color.fromRGB(Integer.parseInt(ItemColorTotal[0]), Integer.parseInt(ItemColorTotal[1]), Integer.parseInt(ItemColorTotal[2])));
            }
            itemMeta = leatherMeta;
        }
        // The meta is set before the glow step, because addEnchantGlow works on an NBT copy of the
        // finished item and returns a new stack.
        Item.setItemMeta(itemMeta);
        if (hasEnchGlow.equalsIgnoreCase("true")) {
            Item = addEnchantGlow(Item);
        }
        return Item;
    }

    /**
     * Backslashes are doubled so that escapes stay unambiguous: a literal "\s" in a name is saved
     * as "\\s" and reads back unchanged instead of becoming ';'.
     */
    private static String escapeField(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                out.append("\\\\");
            } else if (c == ';') {
                out.append("\\s");
            } else if (c == '%') {
                out.append("\\p");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Reverses escapeField. A backslash followed by any other character, or standing at the end,
     * is kept as it is.
     */
    private static String unescapeField(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(i + 1);
                if (next == '\\') {
                    out.append('\\');
                    i++;
                    continue;
                } else if (next == 's') {
                    out.append(';');
                    i++;
                    continue;
                } else if (next == 'p') {
                    out.append('%');
                    i++;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private ItemStack addEnchantGlow(ItemStack itemStack) {
        // Main.version must parse as an integer, and only 112 and 1121 take the NBT path.
        int vers = Integer.parseInt(Main.version);
        if (vers == 112 || vers == 1121) {
            net.minecraft.server.v1_12_R1.ItemStack nmsStack;
            NBTTagCompound tag;
            // asNMSCopy works on a copy, so the glow reaches the caller only through the mirror
            // returned below.
            nmsStack = CraftItemStack.asNMSCopy(itemStack);
            tag = null;
            if (!nmsStack.hasTag()) {
                tag = new NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            // An empty "ench" list makes the item glow; existing enchantments are kept
            if (tag.get("ench") == null) {
                NBTTagList ench = new NBTTagList();
                tag.set("ench", ench);
            }
            nmsStack.setTag(tag);
            return CraftItemStack.asCraftMirror(nmsStack);
        }
        return null;
    }

    /**
     * Any "ench" tag on the copy counts, whether it is empty or holds real enchantments.
     */
    private Boolean hasEnchGlow(ItemStack itemStack) {
        int vers = Integer.parseInt(Main.version);
        if (vers == 112 || vers == 1121) {
            net.minecraft.server.v1_12_R1.ItemStack nmsStack;
            NBTTagCompound tag;
            nmsStack = CraftItemStack.asNMSCopy(itemStack);
            tag = null;
            // The new tag goes on the copy only; the item passed in is not changed.
            if (!nmsStack.hasTag()) {
                tag = new NBTTagCompound();
                nmsStack.setTag(tag);
            }
            if (tag == null) tag = nmsStack.getTag();
            if(tag.get("ench") != null) return true;
            return false;
        }
        return false;
    }

    private String convertItemStackToString(ItemStack itemStack) {
        if (itemStack == null) {
            // saveInventory never passes a null slot, so it never receives this "EX" result.
            return "EX";
        }
        // Names are escaped so that ';' and '%' inside them cannot split fields or lore lines.
        String ItemName = itemStack.getItemMeta().getDisplayName();
        if (ItemName == null) ItemName = "null";
        else ItemName = escapeField(ItemName);
        String ItemType = itemStack.getType().toString();
        Integer ItemAmount = itemStack.getAmount();
        List<String> ItemLore = itemStack.getItemMeta().getLore();
        List<Enchantment> ItemEnchants = new ArrayList<>();
        List<Integer> ItemEnchantsLevels = new ArrayList<>();
        Short Durability = itemStack.getDurability();
        if(Durability == null) Durability = 1;
        String Lore = "null";
        String hasEnchantGlow = "false";
        if(hasEnchGlow(itemStack)) hasEnchantGlow = "true";
        if (ItemLore != null) {
            for (String Lores : ItemLore) {
                // The "null" placeholder marks that no line has been added yet; later lines are
                // joined with "%^^%".
                if (Lore.equals("null")) {
                    Lore = escapeField(Lores);
                } else {
                    Lore = Lore + "%^^%" + escapeField(Lores);
                }
            }
        }
        Map<Enchantment, Integer> EnchantsOnItem = itemStack.getItemMeta().getEnchants();
        // Walking Enchantment.values() gives a fixed order and keeps the two lists aligned by
        // index for the join below.
        for (Enchantment Enchantments : Enchantment.values()) {
            if (EnchantsOnItem.containsKey(Enchantments)) {
                ItemEnchants.add(Enchantments);
                ItemEnchantsLevels.add(EnchantsOnItem.get(Enchantments));
            }
        }
        String Enchants = "null";
        if (ItemEnchants != null) {
            Integer CurrentLoopENCH = 0;
            for (Enchantment Enchantments : ItemEnchants) {
                if (Enchants.equals("null")) {
                    Enchants = Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH);
                } else {
                    Enchants = Enchants + "::" + Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH);
                }
                CurrentLoopENCH++;
            }
        }
        String Potions = "null";
        String PotionBase = "";
        if (itemStack.getType() == Material.POTION) {
            PotionMeta potionMeta = (PotionMeta) itemStack.getItemMeta();
            PotionData Base = potionMeta.getBasePotionData();
            // Begins with ';' so that it becomes field 9 for potions only; every other item ends
            // after the glow field.
            PotionBase = ";" + Base.getType() + ">" + Base.isExtended() + ">" + Base.isUpgraded();
            List<PotionEffect> PotionEffects = potionMeta.getCustomEffects();
            for (PotionEffect potionEffect : PotionEffects) {
                if (Potions.equals("null")) {
                    Potions = (potionEffect.getType().getName()) + ">" + potionEffect.getAmplifier() + ">" + potionEffect.getDuration();
                } else {
                    Potions = Potions + "::" + (potionEffect.getType().getName()) + ">" + potionEffect.getAmplifier() + ">" + potionEffect.getDuration();
                }
            }
        }
        // Stored enchantments go into the same field 5, after any normal ones, and
        // interpretStringToItem reads them back as stored enchantments for books.
        if (itemStack.getType() == Material.ENCHANTED_BOOK) {
            EnchantmentStorageMeta StorageMeta = (EnchantmentStorageMeta) itemStack.getItemMeta();
            Map<Enchantment, Integer> StorageEffects = StorageMeta.getStoredEnchants();
            List<String> EnchantsArray = new ArrayList<>();
            List<Integer> Levels = new ArrayList<>();
            for (Enchantment Enchs : Enchantment.values()) {
                if (StorageEffects.containsKey(Enchs)) {
                    EnchantsArray.add(Enchs.getName());
                    Levels.add(StorageEffects.get(Enchs));
                }
            }
            int Loop = 0;
            for (String Enchs : EnchantsArray) {
                if (Enchants.equals("null")) {
                    Enchants = Enchs + ">" + Levels.get(Loop);
                } else {
                    Enchants = Enchants + "::" + Enchs + ">" + Levels.get(Loop);
                }
                Loop++;
            }
        }
        String ColorExportion = "null";
        if (itemStack.getType() == Material.LEATHER_BOOTS || itemStack.getType() == Material.LEATHER_LEGGINGS || itemStack.getType() == Material.LEATHER_CHESTPLATE || itemStack.getType() == Material.LEATHER_HELMET) {
            LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemStack.getItemMeta();
            ColorExportion = leatherMeta.getColor().getRed() + ">" + leatherMeta.getColor().getGreen() + ">" + leatherMeta.getColor().getBlue();
        }

        // For example, a plain stack of 64 STONE with no tag gives
        // "STONE;64;0;null;null;null;null;null;false".
        return ItemType + ";" + ItemAmount + ";" + Durability + ";" + ItemName + ";" + Lore + ";" + Enchants + ";" + Potions + ";" + ColorExportion + ";" + hasEnchantGlow + PotionBase;
    }

    /**
     * Reads the file again before writing, so the stored list and other vaults stay as they were.
     */
    public void setInUse(boolean Setting) {
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        Data.set("Vault." + vaultNumber + ".Opened", Setting);
        try {
            Data.save(VaultFile);
        } catch (IOException e) {
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Robin?"));
        }
    }

    /**
     * Opens only when the Opened flag is false or absent, then sets it, so later callers get false
     * until setInUse(false) runs. The inventory shown comes from the last load or save and is not
     * read again from disk.
     */
    public boolean openInventory(Player player) {
        File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
        if (Data.getBoolean("Vault." + vaultNumber + ".Opened") == false) {
            player.openInventory(Storage);
            setInUse(true);
            return true;
        } else {
            return false;
        }
    }

}
