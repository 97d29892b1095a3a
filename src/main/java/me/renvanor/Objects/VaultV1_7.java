/*
 * Keeps one numbered vault of a player as a Bukkit inventory and moves it to and from the owner's
 * YAML file under plugins/KZVaults/StoredVaults. findPlayer sets the owner and vault number,
 * resolves the owner's name, then convertToInventory builds an inventory whose row count comes
 * from permissions and fills it from the stored string list. openInventory shows that inventory
 * only while the file's Opened flag for this vault is false, and sets the flag. saveInventory
 * writes the contents back as a list of semicolon-separated item strings, with "EX;<slot>" markers
 * where empty slots were skipped. convertItemStackToString writes each item string,
 * interpretStringToItem reads it back, and escapeField and unescapeField protect the name and lore
 * text inside it.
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
import net.minecraft.server.v1_7_R4.NBTTagCompound;
import net.minecraft.server.v1_7_R4.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack;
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
 * findPlayer, or at least setOwner, must run before saveInventory, setInUse or openInventory,
 * because each of them builds its file name from Owner.
 */
public class VaultV1_7 {
	/**
	 * Supplies the permission lookups in getVaultSize and the version string that the NMS helpers
	 * parse.
	 */
	KZVault Main;
	private UUID Owner;
	private String OwnerName;
	/**
	 * The inventory that openInventory shows; convertToInventory replaces it, and so does
	 * saveInventory.
	 */
	private Inventory Storage;
	/**
	 * Chooses the "Vault.<n>" section that every read and write of the file uses.
	 */
	private Integer vaultNumber;
	// Each stored item's entry by slot, as loaded; those past the inventory saved are written back.
	private TreeMap<Integer, String> StoredItems = new TreeMap<Integer, String>();

	/**
	 * Starts with a 54-slot placeholder inventory and vault 1; findPlayer replaces both with the
	 * real owner's data.
	 */
	public VaultV1_7(KZVault Main){
		this.Storage = Bukkit.createInventory(null, 54,
				ChatColor.translateAlternateColorCodes('&', "----&7'&6s &fV&3 " + vaultNumber));
		this.vaultNumber = 1;
		this.Main = Main;
	}
	
	public UUID getOwner() {
		return this.Owner;
	}

	public void setOwner(UUID newOwner) {
		this.Owner = newOwner;
	}

	/**
	 * Uses the online player's name when there is one, else the offline lookup, because the name
	 * goes into the inventory title built next.
	 */
	public void findPlayer(UUID uuid, Integer vaultNumber) {
		this.setOwner(uuid);
		this.vaultNumber = vaultNumber;
		Player player = Bukkit.getPlayer(uuid);
		if (player != null) {
			this.OwnerName = player.getName();
		} else {
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			this.OwnerName = offlinePlayer.getName();
		}
		this.convertToInventory();
	}

	@SuppressWarnings("deprecation")
	private int getVaultSize(UUID uuid) {
		int Final = 1;
		if (Bukkit.getPlayer(uuid) == null) {
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			if (offlinePlayer.isOp())
				return 6;
			// Later grants overwrite Final, so the highest granted size wins whatever the order.
			for (int i = 1; i < 7; i++) {
				// Offline players are checked against the main world, the first one loaded.
				if (this.Main.getPermissions().playerHas(Bukkit.getWorlds().get(0).getName(), offlinePlayer, "kzvault.vaultsize." + i))
					Final = i;
			}
		} else {
			Player player = Bukkit.getPlayer(uuid);
			if (player.isOp())
				return 6;
			for (int i = 1; i < 7; i++) {
				if (this.Main.getPermissions().has(player, "kzvault.vaultsize." + i))
					Final = i;
			}
		}
		if (Final > 6)
			Final = 6;
		return Final;
	}

	@SuppressWarnings("deprecation")
	private void convertToInventory() {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		Inventory Inv = Bukkit.createInventory(null, this.getVaultSize(Owner) * 9,
				ChatColor.translateAlternateColorCodes('&', "&8" + OwnerName + "'s V#&9 " + vaultNumber));
		// Only the top-level "Vault" key is checked; when it is missing, the vault opens empty at
		// its permitted size.
		if (Data.get("Vault") == null) {
			this.Storage = Inv;
			return;
		}
		int LoopNumber = 0;
		for (String dataSet : Data.getStringList("Vault." + vaultNumber + ".Stored")) {
			if (!dataSet.startsWith("EX;")) {
				// Every entry is kept by slot; one past the owner's current rows is not shown.
				StoredItems.put(LoopNumber, dataSet);
				if (LoopNumber < Inv.getSize())
					Inv.setItem(LoopNumber, interpretStringToItem(dataSet));
				LoopNumber++;
			} else {
				String[] dataSetM = dataSet.split(";");
				LoopNumber = Integer.parseInt(dataSetM[1]);
				// A marker equal to the slot count, such as 27 for three rows, is pulled back to
				// the last slot, 26.
				if (LoopNumber == this.getVaultSize(Owner) * 9)
					LoopNumber = (this.getVaultSize(Owner) * 9) - 1;
			}
		}
		this.Storage = Inv;
	}

	@SuppressWarnings("deprecation")
	public void saveInventory(Inventory inventory) {
		this.Storage = inventory;
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		List<String> ListOfItems = new ArrayList<String>();
		ItemStack[] ItemsInStorage = inventory.getContents();
		if (ItemsInStorage != null) {
			// True once an empty slot has been passed since the last item written. For example,
			// slots [A, empty, empty, B] give A, "EX;3", B, and a first item in slot 2 is preceded
			// by "EX;2".
			boolean lastAIR = false;
			// Every slot of the inventory is saved, whatever the current row count. Empty
			// slots are not written; instead an "EX;<slot>" marker comes before the next item so
			// loading can jump to its slot.
			for (int i = 0; i < ItemsInStorage.length; i++) {
				if (ItemsInStorage[i] != null) {
					// "EX;<slot>" marks the slot where items continue after empty slots
					if (lastAIR) {
						lastAIR = false;
						ListOfItems.add("EX;" + i);
					}
					ListOfItems.add(convertItemStackToString(ItemsInStorage[i]));
				} else {
					lastAIR = true;
				}
			}
			// Stored items in slots past this inventory, which its viewer could not see, follow its own.
			for (Map.Entry<Integer, String> Stored : StoredItems.tailMap(ItemsInStorage.length).entrySet()) {
				// For example, a 27-slot inventory with a stored entry at key 40 adds "EX;40" and
				// then that entry, so a later load with 6 rows puts it back into slot 40.
				ListOfItems.add("EX;" + Stored.getKey());
				ListOfItems.add(Stored.getValue());
			}
		}
		Data.set("Vault." + vaultNumber + ".Stored", ListOfItems);
		try {
			Data.save(VaultFile);
		} catch (IOException e) {
			// On a failed write only a console message is sent; Storage has already been set to
			// the new inventory.
			Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Tarvel?"));
		}
	}

	@SuppressWarnings("deprecation")
	private ItemStack interpretStringToItem(String dataString) {
		// Splitting on ';' keeps fields aligned only because escapeField turned every ';' in names
		// and lore into "\s".
		String[] ItemInfo = dataString.split(";");
		String ItemType = ItemInfo[0];
		Integer ItemAmount = Integer.parseInt(ItemInfo[1]);
		Short ItemDurability = Short.parseShort(ItemInfo[2]);
		String ItemName = ItemInfo[3];
		String ItemLore = ItemInfo[4];
		String ItemEnchants = ItemInfo[5];
		String ItemEffects = ItemInfo[6];
		String ItemColor = "null";
		String hasEnchGlow = "false";
		if (ItemInfo.length == 8)
			ItemColor = ItemInfo[7];
		if (ItemInfo.length == 9) {
			ItemColor = ItemInfo[7];
			hasEnchGlow = ItemInfo[8];
		}
		// The type must be an exact Material constant name, as convertItemStackToString writes it
		// with toString.
		ItemStack Item = new ItemStack(Material.valueOf(ItemType), ItemAmount);
		Item.setDurability(ItemDurability);
		ItemMeta itemMeta = Item.getItemMeta();
		if (!ItemName.equalsIgnoreCase("null"))
			itemMeta.setDisplayName(unescapeField(ItemName));
		if (!ItemLore.equalsIgnoreCase("null")) {
			// Lore lines are joined with "%^^%"; the carets are escaped because split takes a
			// regular expression.
			String[] ItemLores = ItemInfo[4].split("%\\^\\^%");
			List<String> Lores = new ArrayList<String>();
			for (String Lore : ItemLores)
				Lores.add(unescapeField(Lore));
			itemMeta.setLore(Lores);
		}
		// Enchanted books are skipped here because their enchants are read further down as stored
		// enchants; entries have the form "NAME>level", joined by "::".
		if (!ItemEnchants.equalsIgnoreCase("null") && Item.getType() != Material.ENCHANTED_BOOK) {
			String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
			for (String Enchants : ItemEnchantmentsTotal) {
				String[] ItemEnchantmentS = Enchants.split(">");
				itemMeta.addEnchant(Enchantment.getByName(ItemEnchantmentS[0]), Integer.parseInt(ItemEnchantmentS[1]),
						true);
			}
		}
		if (Item.getType() == Material.POTION) {
			PotionMeta potionMeta = (PotionMeta) itemMeta;
			if (!ItemEffects.equalsIgnoreCase("null")) {
				String[] ItemPotionsTotal = ItemInfo[6].split("::");
				for (String Effects : ItemPotionsTotal) {
					String[] ItemEffectsData = Effects.split(">");
					// Each effect is "TYPE>amplifier>duration", while PotionEffect takes duration
					// before amplifier, hence index 2 and then 1; "SPEED>1>600" gives duration 600
					// and amplifier 1.
					potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.getByName(ItemEffectsData[0]),
							Integer.parseInt(ItemEffectsData[2]), Integer.parseInt(ItemEffectsData[1])), true);
				}
			}
			itemMeta = potionMeta;
		}
		if (Item.getType() == Material.ENCHANTED_BOOK) {
			EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) itemMeta;
			if (!ItemEnchants.equalsIgnoreCase("null")) {
				String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
				for (String Enchants : ItemEnchantmentsTotal) {
					String[] ItemEnchantmentS = Enchants.split(">");
					bookMeta.addStoredEnchant(Enchantment.getByName(ItemEnchantmentS[0]),
							Integer.parseInt(ItemEnchantmentS[1]), true);
				}
			}
			itemMeta = bookMeta;
		}
		if (Item.getType() == Material.LEATHER_BOOTS || Item.getType() == Material.LEATHER_LEGGINGS
				|| Item.getType() == Material.LEATHER_CHESTPLATE || Item.getType() == Material.LEATHER_HELMET) {
			LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemMeta;
			if (!ItemColor.equalsIgnoreCase("null")) {
				String[] ItemColorTotal = ItemColor.split(">");
				// The color is "red>green>blue", for example "255>0>0".
				leatherMeta.setColor(Color.fromRGB(Integer.parseInt(ItemColorTotal[0]),
						Integer.parseInt(ItemColorTotal[1]), Integer.parseInt(ItemColorTotal[2])));
			}
			itemMeta = leatherMeta;
		}
		Item.setItemMeta(itemMeta);
		// Glow is added after setItemMeta because addEnchantGlow works on an NMS copy of the
		// finished stack and hands back a new stack.
		if (hasEnchGlow.equalsIgnoreCase("true"))
			Item = addEnchantGlow(Item);
		return Item;
	}

	/**
	 * Parses Main.version and copies the stack with the CraftItemStack class for "18" or "19"; any
	 * other value gives null.
	 */
	private Object getCorrectNMSStack(ItemStack itemStack) {
		int vers = Integer.parseInt(Main.version);
		if (vers == 18)
		{
			net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
		return nmsStack;
		}
		if (vers == 19)
		{
			net.minecraft.server.v1_9_R1.ItemStack nmsStack = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(itemStack);
			return nmsStack;
		}
		return null;
	}

	/**
	 * Only the "17" branch builds a result: it copies the stack to NMS, makes sure a tag compound
	 * exists, adds an empty "ench" list when none is there, and returns a Bukkit mirror of the
	 * copy.
	 */
	private ItemStack addEnchantGlow(ItemStack itemStack) {
		int vers = Integer.parseInt(Main.version);
		if (vers == 17)
		{
			net.minecraft.server.v1_7_R4.ItemStack nmsStack = org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack.asNMSCopy(itemStack);
			// tag holds a fresh compound when the stack had none; otherwise it is fetched from the
			// stack on the next line.
			NBTTagCompound tag = null;
			if (!nmsStack.hasTag()) {
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}
			if (tag == null)
				tag = nmsStack.getTag();
			NBTTagList ench = new NBTTagList();
			// An existing "ench" list is left in place, so enchantments already on the item are
			// kept.
			if (tag.get("ench") == null)
				tag.set("ench", ench);
			nmsStack.setTag(tag);
			return org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack.asCraftMirror(nmsStack);
		}
		return null;
	}
	
	/**
	 * For version "17" this returns true whenever the NMS copy's tag has an "ench" entry, whatever
	 * that entry holds; for any other version it returns false.
	 */
	private Boolean hasEnchGlow(ItemStack itemStack) {
		int vers = Integer.parseInt(Main.version);
		if (vers == 17) {
			net.minecraft.server.v1_7_R4.ItemStack nmsStack = org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack.asNMSCopy(itemStack);
			NBTTagCompound tag = null;
			if (!nmsStack.hasTag()) {
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}
			if (tag == null)
				tag = nmsStack.getTag();
			if (tag.get("ench") != null)
				return true;
			return false;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private String convertItemStackToString(ItemStack itemStack) {
		// saveInventory skips null slots before calling this, so "EX" is returned only to other
		// callers.
		if (itemStack == null)
			return "EX";
		String ItemName = itemStack.getItemMeta().getDisplayName();
		if (ItemName == null)
			ItemName = "null";
		else
			ItemName = escapeField(ItemName);
		String ItemType = itemStack.getType().toString();
		Integer ItemAmount = itemStack.getAmount();
		List<String> ItemLore = itemStack.getItemMeta().getLore();
		List<Enchantment> ItemEnchants = new ArrayList<Enchantment>();
		List<Integer> ItemEnchantsLevels = new ArrayList<Integer>();
		Short Durability = itemStack.getDurability();
		if (Durability == null)
			Durability = 1;
		String Lore = "null";
		String hasEnchantGlow = "false";
		if (hasEnchGlow(itemStack))
			hasEnchantGlow = "true";
		// Each lore line is escaped, then joined with "%^^%"; Lore stays "null" when the item has
		// no lore.
		if (ItemLore != null)
			for (String Lores : ItemLore) {
				if (Lore.equals("null")) {
					Lore = escapeField(Lores);
				} else {
					Lore = Lore + "%^^%" + escapeField(Lores);
				}
			}
		Map<Enchantment, Integer> EnchantsOnItem = itemStack.getItemMeta().getEnchants();
		// The loop walks Enchantment.values(), so entries follow that order rather than the map's,
		// and the two lists stay aligned by index.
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
					Enchants = Enchants + "::" + Enchantments.getName() + ">"
							+ ItemEnchantsLevels.get(CurrentLoopENCH);
				}
				CurrentLoopENCH++;
			}
		}
		String Potions = "null";
		if (itemStack.getType() == Material.POTION) {
			PotionMeta potionMeta = (PotionMeta) itemStack.getItemMeta();
			List<PotionEffect> PotionEffects = potionMeta.getCustomEffects();
			for (PotionEffect effect : PotionEffects) {
				if (Potions.equals("null")) {
					Potions = effect.getType().getName() + ">" + effect.getAmplifier() + ">" + effect.getDuration();
				} else {
					Potions = Potions + "::" + effect.getType().getName() + ">" + effect.getAmplifier() + ">"
							+ effect.getDuration();
				}
			}
		}
		// Stored enchantments of a book go into the same field as ordinary ones, joined with "::"
		// after any that are already there.
		if (itemStack.getType() == Material.ENCHANTED_BOOK) {
			EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) itemStack.getItemMeta();
			Map<Enchantment, Integer> StorageEffects = bookMeta.getStoredEnchants();
			List<String> EnchantsArray = new ArrayList<String>();
			List<Integer> Levels = new ArrayList<Integer>();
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
		// Color is written only for the four leather armor pieces, as "red>green>blue".
		if (itemStack.getType() == Material.LEATHER_BOOTS || itemStack.getType() == Material.LEATHER_LEGGINGS
				|| itemStack.getType() == Material.LEATHER_CHESTPLATE
				|| itemStack.getType() == Material.LEATHER_HELMET) {
			LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemStack.getItemMeta();
			ColorExportion = leatherMeta.getColor().getRed() + ">" + leatherMeta.getColor().getGreen() + ">"
					+ leatherMeta.getColor().getBlue();
		}
		// Glow comes last, after color, so that reading shorter entries still finds color at index
		// 7.
		return ItemType + ";" + ItemAmount + ";" + Durability + ";" + ItemName + ";" + Lore + ";" + Enchants
				+ ";" + Potions + ";" + ColorExportion + ";" + hasEnchantGlow;
	}

	/**
	 * Backslashes are doubled first and only then does ';' become "\s", so the backslash of "\s"
	 * is not doubled as well; "a;b\c" becomes "a\sb\\c".
	 */
	static String escapeField(String value) {
		return value.replace("\\", "\\\\").replace(";", "\\s");
	}

	/**
	 * Reverses escapeField in one pass: "\\" becomes '\' and "\s" becomes ';', while a backslash
	 * before any other character, or at the end, is kept as it is. "a\sb\\c" gives back "a;b\c".
	 */
	static String unescapeField(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(i + 1);
				if (next == '\\' || next == 's') {
					out.append(next == 's' ? ';' : '\\');
					i++;
					continue;
				}
			}
			out.append(c);
		}
		return out.toString();
	}

	@SuppressWarnings("deprecation")
	public void setInUse(boolean Setting) {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		Data.set("Vault." + vaultNumber + ".Opened", Setting);
		try {
			Data.save(VaultFile);
		} catch (IOException e) {
			Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Tarvel?"));
		}
	}

	@SuppressWarnings("deprecation")
	public boolean openInventory(Player player) {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		if (!Data.getBoolean("Vault." + vaultNumber + ".Opened")) {
			player.openInventory(this.Storage);
			setInUse(true);
			return true;
		}
		return false;
	}
}
