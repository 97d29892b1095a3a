/*
 * Loads, shows and saves one numbered vault of a player as a chest inventory, kept in a per-owner
 * YAML file under plugins/KZVaults/StoredVaults. findPlayer must run first: it sets the owner and
 * vault number that every file path and key here depends on, then builds the inventory from the
 * stored list, sized by the owner's permissions. Each item is kept as one semicolon-separated
 * string, written by convertItemStackToString and read back by interpretStringToItem, with "EX;n"
 * entries marking jumps over empty slots. openInventory and setInUse share an Opened flag in the
 * same file, and saveInventory writes the edited contents back.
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
import net.minecraft.server.v1_9_R2.NBTTagCompound;
import net.minecraft.server.v1_9_R2.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack;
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

public class VaultV1_9_4 {

	/**
	 * Plugin instance, used for its permissions lookup and its version string.
	 */
	KZVault Main;

	/**
	 * Builds a six-row inventory that findPlayer later replaces with the sized, loaded one; vault
	 * 1 is the number until findPlayer sets another.
	 */
	public VaultV1_9_4(KZVault Main) {
		Storage = Bukkit.createInventory(null, 9 * 6, ChatColor.translateAlternateColorCodes('&',
				"----&7'&6s &fV&3 " + vaultNumber));
		vaultNumber = 1;
		this.Main = Main;
	}

	private UUID Owner;
	/**
	 * Used only in the vault's title.
	 */
	private String OwnerName;
	private Inventory Storage;
	/**
	 * Selects the Vault.<number> section of the owner's file for loading, saving and the Opened
	 * flag.
	 */
	private Integer vaultNumber;
	// Each stored item's entry by slot, as loaded; those past the inventory saved are written back.
	private TreeMap<Integer, String> StoredItems = new TreeMap<Integer, String>();

	public UUID getOwner() {
		return Owner;
	}

	public void setOwner(UUID newOwner) {
		this.Owner = newOwner;
	}

	/**
	 * Owner and vaultNumber are set before convertToInventory because it builds the file path and
	 * list key from them, and the name is looked up first so the title can show it.
	 */
	public void findPlayer(UUID uuid, Integer vaultNumber) {
		this.setOwner(uuid);
		this.vaultNumber = vaultNumber;
		/**
		 * CHECK ONLINE AND OFFLINE!
		 */
		Player player = Bukkit.getPlayer(uuid);
		if (player != null) {
			OwnerName = player.getName();
		} else {
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			OwnerName = offlinePlayer.getName();
		}
		/**
		 * CONVERT FILE TO VAULT!
		 */
		convertToInventory();
	}

	private int getVaultSize(UUID uuid) {
		// One row is the result when no size level is held.
		int Final = 1;
		// Number of rows comes from the highest kzvault.vaultsize.N permission
		if (Bukkit.getPlayer(uuid) == null) {
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			if (offlinePlayer.isOp()) {
				return 6;
			} else {
				// Every level is tested rather than stopping at the first, so the last one granted
				// wins: holding .2 and .4 gives 4 rows.
				for (int i = 1; i < 7; i++) {
					// Offline players are checked against the main world, the first one loaded.
					if (Main.getPermissions().playerHas(Bukkit.getWorlds().get(0).getName(), offlinePlayer,
							"kzvault.vaultsize." + i)) {
						Final = i;
					}
				}
			}
		} else {
			Player player = Bukkit.getPlayer(uuid);
			if (player.isOp()) {
				return 6;
			} else {
				for (int i = 1; i < 7; i++) {
					if (Main.getPermissions().has(player, "kzvault.vaultsize." + i)) {
						Final = i;
					}
				}
			}
		}
		if (Final > 6) {
			Final = 6;
		}

		return Final;
	}

	/**
	 * CONVERT FILE INTO VAULT
	 */
	private void convertToInventory() {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		// Slot count is rows times nine, so four rows gives 36 slots, numbered 0 to 35.
		Inventory Inv = Bukkit.createInventory(null, getVaultSize(Owner) * 9, ChatColor.translateAlternateColorCodes(
				'&', "&8" + OwnerName + "'s V#&9 " + vaultNumber));

		// A file with no Vault section at all gives an empty vault; a file that has other vaults
		// but not this one reaches the loop with an empty list and also ends empty.
		if (Data.get("Vault") == null) {
			this.Storage = Inv;
			return;
		}
		// Slot counter: each item entry fills the current slot and advances it, and an EX;n entry
		// moves it to n. For [A, EX;5, B], A lands in slot 0 and B in slot 5.
		int LoopNumber = 0;
		for (String dataSet : Data.getStringList("Vault." + vaultNumber + ".Stored")) {
			if (!dataSet.startsWith("EX;")) {
				// Every entry is kept by slot; one past the owner's current rows is not shown.
				StoredItems.put(LoopNumber, dataSet);
				if (LoopNumber < Inv.getSize()) {
					Inv.setItem(LoopNumber, interpretStringToItem(dataSet));
				}
				LoopNumber = LoopNumber + 1;
			} else {
				String[] dataSetM = dataSet.split(";");
				LoopNumber = Integer.parseInt(dataSetM[1]);
				// A jump equal to the slot count would point one past the last slot, so it is
				// pulled back to the last slot. Larger values are not clamped; items there are not shown.
				if (LoopNumber == getVaultSize(Owner) * 9) {
					LoopNumber = (getVaultSize(Owner) * 9) - 1;
				}
			}
		}

		this.Storage = Inv;
	}

	/**
	 * Save the inventory
	 */
	public void saveInventory(Inventory inventory) {
		// Keeps the passed inventory as the vault's contents so a later openInventory shows it.
		this.Storage = inventory;

		/**
		 * Update YAML
		 */
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		// The file is reloaded and only this vault's Stored list replaced, so other vaults and the
		// Opened flag in the same file are kept.
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		List<String> ListOfItems = new ArrayList<String>();
		ItemStack[] ItemsInStorage = inventory.getContents();

		if (ItemsInStorage != null) {
			// Set after an empty slot so the next item is preceded by an EX;i jump; runs of items
			// need no markers. Items in slots 0, 1 and 4 become [item0, item1, EX;4, item4], and
			// an empty slot 0 before an item in slot 2 gives [EX;2, item2].
			boolean lastAIR = false;
			// The loop runs over the passed inventory, not the size from permissions, so a vault
			// whose permissions changed while it was open keeps every row on save.
			for (int i = 0; i < ItemsInStorage.length; i++) {
				if (ItemsInStorage[i] != null) {
					if (lastAIR == true) {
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
				ListOfItems.add("EX;" + Stored.getKey());
				ListOfItems.add(Stored.getValue());
			}
		}
		Data.set("Vault." + vaultNumber + ".Stored", ListOfItems);
		// On failure only a console message is sent and the caller is not told.
		try {
			Data.save(VaultFile);
		} catch (IOException e) {
			Bukkit.getServer().getConsoleSender()
					.sendMessage(ChatColor.translateAlternateColorCodes('&',
							"&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Varnel?"));
			return;
		}
	}

	/**
	 * Reverses convertItemStackToString. Fields 3 to 6 hold the literal "null" (any case) when
	 * absent, and indexes 0 to 6 are read unconditionally, so at least seven fields are needed.
	 * Names and lore lines are unescaped, so a semicolon inside them was saved as \s and does not
	 * break the split. An unknown material name makes Material.valueOf throw.
	 */
	private ItemStack interpretStringToItem(String itemString) {
		String[] ItemInfo = itemString.split(";"); // Material, Amount, Durability, NAME, LORE, ENCH, POTION

		/**
		 * Define the Default Dataset
		 */
		String ItemType = ItemInfo[0];
		Integer ItemAmount = Integer.parseInt(ItemInfo[1]);
		Short ItemDurability = Short.parseShort(ItemInfo[2]);

		/**
		 * Define Additional Data
		 */
		String ItemName = ItemInfo[3];
		String ItemLore = ItemInfo[4];
		String ItemEnchants = ItemInfo[5];
		String ItemEffects = ItemInfo[6];

		String ItemColor = "null";
		String hasEnchGlow = "false";

		// Seven fields is the oldest layout; eight adds the leather colour, nine adds the glow
		// flag and ten a potion's base data, so older entries still load with defaults.
		if (ItemInfo.length == 8) {
			ItemColor = ItemInfo[7];
		}

		if (ItemInfo.length >= 9) {
			ItemColor = ItemInfo[7];
			hasEnchGlow = ItemInfo[8];
		}

		/**
		 * Create Base
		 */

		ItemStack Item = new ItemStack(Material.valueOf(ItemType), ItemAmount);
		Item.setDurability(ItemDurability);

		/**
		 * Create Meta
		 */
		ItemMeta itemMeta = Item.getItemMeta();

		if (!ItemName.equalsIgnoreCase("null")) {
			itemMeta.setDisplayName(unescapeField(ItemName));
		}

		if (!ItemLore.equalsIgnoreCase("null")) {
			// Lore lines were joined with %^^%; the carets are escaped because split takes a
			// regular expression.
			String[] ItemLores = ItemInfo[4].split("%\\^\\^%");
			List<String> Lores = new ArrayList<String>();
			for (String Lore : ItemLores) {
				Lores.add(unescapeField(Lore));
			}
			itemMeta.setLore(Lores);
		}

		if (!ItemEnchants.equalsIgnoreCase("null")) {
			// Entries are NAME>level joined by ::, such as DAMAGE_ALL>5::DURABILITY>3, and the
			// true flag lets levels above the normal maximum through. Enchanted books skip this so
			// their entries go in as stored enchantments below instead of enchanting the book
			// itself.
			if (Item.getType() != Material.ENCHANTED_BOOK) {
				String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
				for (String Enchants : ItemEnchantmentsTotal) {
					String[] ItemEnchantmentS = Enchants.split(">");
					itemMeta.addEnchant(Enchantment.getByName(ItemEnchantmentS[0]),
							Integer.parseInt(ItemEnchantmentS[1]), true);
				}
			}
		}

		// If potion
		if (Item.getType() == Material.POTION) {
			PotionMeta potionMeta = (PotionMeta) itemMeta;
			// The base type is saved as type>extended>upgraded after the glow field.
			if (ItemInfo.length == 10) {
				String[] ItemBase = ItemInfo[9].split(">");
				potionMeta.setBasePotionData(new PotionData(PotionType.valueOf(ItemBase[0]),
						Boolean.parseBoolean(ItemBase[1]), Boolean.parseBoolean(ItemBase[2])));
			}

			if (!ItemEffects.equalsIgnoreCase("null")) {
				String[] ItemPotionsTotal = ItemInfo[6].split("::");
				for (String Effects : ItemPotionsTotal) {
					// Entries are type>amplifier>duration, while PotionEffect takes duration
					// before amplifier, so SPEED>1>600 gives 600 ticks at amplifier 1.
					String[] ItemEffectsData = Effects.split(">");
					potionMeta.addCustomEffect(
							new PotionEffect(PotionEffectType.getByName(ItemEffectsData[0]),
									Integer.parseInt(ItemEffectsData[2]), Integer.parseInt(ItemEffectsData[1])),
							true);
				}
			}
			itemMeta = potionMeta;
		}

		// If enchanted book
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

		// If armor
		if (Item.getType() == Material.LEATHER_BOOTS || Item.getType() == Material.LEATHER_LEGGINGS
				|| Item.getType() == Material.LEATHER_CHESTPLATE || Item.getType() == Material.LEATHER_HELMET) {
			LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemMeta;

			// Stored as r>g>b, so 255>0>0 gives red.
			if (!ItemColor.equalsIgnoreCase("null")) {
				String[] ItemColorTotal = ItemColor.split(">");
				leatherMeta.setColor(Color.fromRGB(Integer.parseInt(ItemColorTotal[0]),
						Integer.parseInt(ItemColorTotal[1]), Integer.parseInt(ItemColorTotal[2])));

			}

			itemMeta = leatherMeta;
		}

		// Meta is set before the glow step, since addEnchantGlow works on a copy of the stack and
		// returns that copy, which must already carry the meta.
		Item.setItemMeta(itemMeta);

		if (hasEnchGlow.equalsIgnoreCase("true")) {
			Item = addEnchantGlow(Item);
		}

		return Item;
	}

	/**
	 * Backslashes are doubled before semicolons become \s; in the other order the backslash added
	 * for a semicolon would be doubled too. "a;b\c" becomes "a\sb\\c".
	 */
	private String escapeField(String value) {
		return value.replace("\\", "\\\\").replace(";", "\\s");
	}

	/**
	 * Reads left to right so each escape pair is consumed whole: "\\s" gives a backslash followed
	 * by s, not a semicolon. Any other backslash, including a trailing one, is kept as it is.
	 */
	private String unescapeField(String value) {
		StringBuilder result = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(i + 1);
				if (next == '\\') {
					result.append('\\');
					i++;
					continue;
				}
				if (next == 's') {
					result.append(';');
					i++;
					continue;
				}
			}
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * Works on an NMS copy of the stack: a tag compound is created when the item has none, and a
	 * CraftItemStack mirroring the copy is returned, so the caller must use the returned stack
	 * rather than the one passed in.
	 */
	private ItemStack addEnchantGlow(ItemStack itemStack) {
		// Main.version must be a plain integer string; anything else makes parseInt throw.
		int vers = Integer.parseInt(Main.version);

		/**
		 * 194 = V1.9.4
		 */
		if (vers == 194) {
			net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
			NBTTagCompound tag = null;

			if (!nmsStack.hasTag()) {
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}
			if (tag == null)
				tag = nmsStack.getTag();
			// An empty "ench" list is enough to draw the glint without listing any enchantment. An
			// existing list is kept with its enchantments.
			NBTTagList ench = new NBTTagList();
			if (tag.get("ench") == null)
				tag.set("ench", ench);
			nmsStack.setTag(tag);
			return CraftItemStack.asCraftMirror(nmsStack);
		} else {
			return null;
		}
	}

	/**
	 * Reports whether the stack's NBT has an ench entry. Ordinary enchantments are kept in that
	 * same list, so an enchanted item also reports true and is saved with the glow flag set. A
	 * stack with no tag gets an empty one on its copy and reports false.
	 */
	private Boolean hasEnchGlow(ItemStack itemStack) {
		int vers = Integer.parseInt(Main.version);

		/**
		 * 194 = V1.9.4
		 */
		if (vers == 194) {
			net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
			NBTTagCompound tag = null;

			if (!nmsStack.hasTag()) {
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}
			if (tag == null)
				tag = nmsStack.getTag();

			if (tag.get("ench") != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Builds type;amount;durability;name;lore;enchants;effects;colour;glow, plus
	 * ;type>extended>upgraded for potions, with "null" for each absent part. Three plain stones
	 * give STONE;3;0;null;null;null;null;null;false.
	 */
	@SuppressWarnings("deprecation")
	private String convertItemStackToString(ItemStack itemStack) {
		if (itemStack == null) {
			return "EX";
		}
		// NAME
		String ItemName = itemStack.getItemMeta().getDisplayName();
		if (ItemName == null) {
			ItemName = "null";
		} else {
			ItemName = escapeField(ItemName);
		}

		// DETAILS
		String ItemType = itemStack.getType().toString();
		Integer ItemAmount = itemStack.getAmount();

		List<String> ItemLore = itemStack.getItemMeta().getLore();
		List<Enchantment> ItemEnchants = new ArrayList<Enchantment>();
		List<Integer> ItemEnchantsLevels = new ArrayList<Integer>();
		Short Durability = itemStack.getDurability();
		if (Durability == null) {
			Durability = 1;
		}

		String Lore = "null";
		String hasEnchantGlow = "false";

		if (hasEnchGlow(itemStack)) {
			hasEnchantGlow = "true";
		}

		if (ItemLore != null) {
			for (String Lores : ItemLore) {
				if (Lore.equals("null")) {
					Lore = escapeField(Lores);
				} else {
					Lore = Lore + "%^^%" + escapeField(Lores);
				}
			}
		}

		Map<Enchantment, Integer> EnchantsOnItem = itemStack.getItemMeta().getEnchants();

		// Walking Enchantment.values() fills the two lists in the same order, so index k of one
		// matches index k of the other.
		for (Enchantment Enchantments : Enchantment.values()) {
			if (EnchantsOnItem.containsKey(Enchantments)) {
				ItemEnchants.add(Enchantments);
				ItemEnchantsLevels.add(EnchantsOnItem.get(Enchantments));
			}
		}

		// If has enchants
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

		// If has potion
		String Potions = "null";
		// Starts with its own semicolon so only potions gain a tenth field; other items stay at
		// nine.
		String PotionBase = "";

		if (itemStack.getType() == Material.POTION) {
			PotionMeta potionMeta = (PotionMeta) itemStack.getItemMeta();
			PotionData Base = potionMeta.getBasePotionData();
			PotionBase = ";" + Base.getType() + ">" + Base.isExtended() + ">" + Base.isUpgraded();
			List<PotionEffect> PotionEffects = potionMeta.getCustomEffects();
			for (PotionEffect potionEffect : PotionEffects) {
				if (Potions.equals("null")) {
					// Written as type>amplifier>duration, the order interpretStringToItem reads
					// back.
					Potions = potionEffect.getType().getName() + ">" + potionEffect.getAmplifier() + ">"
							+ potionEffect.getDuration();
				} else {
					Potions = Potions + "::" + potionEffect.getType().getName() + ">" + potionEffect.getAmplifier()
							+ ">" + potionEffect.getDuration();
				}
			}
		}

		// If Enchanted Book
		if (itemStack.getType() == Material.ENCHANTED_BOOK) {
			EnchantmentStorageMeta StorageMeta = (EnchantmentStorageMeta) itemStack.getItemMeta();
			Map<Enchantment, Integer> StorageEffects = StorageMeta.getStoredEnchants();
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

		// If armor

		String ColorExportion = "null";

		// Leather armour always gets an r>g>b field, since the meta's colour is written even when
		// the piece is undyed.
		if (itemStack.getType() == Material.LEATHER_BOOTS || itemStack.getType() == Material.LEATHER_LEGGINGS
				|| itemStack.getType() == Material.LEATHER_CHESTPLATE
				|| itemStack.getType() == Material.LEATHER_HELMET) {
			LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemStack.getItemMeta();
			ColorExportion = leatherMeta.getColor().getRed() + ">" + leatherMeta.getColor().getGreen() + ">"
					+ leatherMeta.getColor().getBlue();
		}

		/**
		 * BASE;AMOUNT;META
		 */

		return ItemType + ";" + ItemAmount + ";" + Durability + ";" + ItemName + ";" + Lore + ";" + Enchants
				+ ";" + Potions + ";" + ColorExportion + ";" + hasEnchantGlow + PotionBase;
	}

	/**
	 * Writes only Vault.<number>.Opened into the reloaded file, keeping every other key; like
	 * saveInventory it reports a failed save only to the console.
	 */
	public void setInUse(boolean inUse) {

		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);

		Data.set("Vault." + vaultNumber + ".Opened", inUse);
		try {
			Data.save(VaultFile);
		} catch (IOException e) {
			Bukkit.getServer().getConsoleSender()
					.sendMessage(ChatColor.translateAlternateColorCodes('&',
							"&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Varnel?"));
			return;
		}
	}

	/**
	 * Reads the Opened flag fresh from disk, and a missing flag counts as false, so a new vault
	 * opens. On success the player sees Storage and the flag is set, so later calls return false
	 * without opening until setInUse(false) clears it.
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
