/*
 * Keeps one numbered vault of one player as a chest inventory backed by a YAML file named after
 * the player's UUID. findPlayer sets the owner and vault number and then loads the saved list, so
 * it must run before openInventory, saveInventory or setInUse, which all build the file path from
 * the owner. Each item is stored as one ';'-separated string, and runs of empty slots are marked
 * by "EX;<slot>" entries. The row count comes from the owner's permissions at load time, and the
 * Opened flag in the same file stops a second view of a vault already in use.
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
import net.minecraft.server.v1_8_R1.NBTTagCompound;
import net.minecraft.server.v1_8_R1.NBTTagList;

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

public class VaultV1_8 {

	/**
	 * Read only for its version string, which decides whether glow tags are handled.
	 */
	KZVault Main;

	/**
	 * Names the vault file, <uuid>.yml, and is the player whose permissions set the row count.
	 */
	private UUID Owner;
	/**
	 * Used only in the inventory title; taken from the online player when there is one.
	 */
	private String OwnerName;
	/**
	 * The inventory openInventory shows; replaced by each load and each save.
	 */
	private Inventory Storage;
	/**
	 * Selects the Vault.<n> section that holds both the item list and the Opened flag.
	 */
	private Integer vaultNumber;
	// Each stored item's entry by slot, as loaded; those past the inventory saved are written back.
	private TreeMap<Integer, String> StoredItems = new TreeMap<Integer, String>();

	/**
	 * Starts with a six-row placeholder inventory and vault 1; findPlayer replaces both before the
	 * owner is used.
	 */
	public VaultV1_8(KZVault Main) {
		this.Storage = Bukkit.createInventory(null, 54,
				ChatColor.translateAlternateColorCodes('&', "----&7'&6s &fV&3 " + vaultNumber));
		this.vaultNumber = 1;
		this.Main = Main;
	}

	public UUID getOwner() {
		return Owner;
	}

	public void setOwner(UUID newOwner) {
		this.Owner = newOwner;
	}

	/**
	 * Owner and number are set before convertToInventory, which reads both for the file path, the
	 * key and the title.
	 */
	public void findPlayer(UUID uuid, Integer vaultNumber) {
		this.setOwner(uuid);
		this.vaultNumber = vaultNumber;
		Player onlinePlayer = Bukkit.getPlayer(uuid);
		if (onlinePlayer != null) {
			this.OwnerName = onlinePlayer.getName();
		} else {
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			this.OwnerName = offlinePlayer.getName();
		}
		convertToInventory();
	}

	/**
	 * Returns the row count, 1 to 6: ops get 6, otherwise the highest i with kzvault.vaultsize.i
	 * wins, and 1 if none is held. For example, holding .2 and .4 gives 4 rows, 36 slots.
	 */
	private int getVaultSize(UUID uuid) {
		int finalSize = 1;
		if (Bukkit.getPlayer(uuid) == null) {
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			if (offlinePlayer.isOp() == true) {
				return 6;
			} else {
				for (int i = 1; i < 7; i++) {
					// Offline players are checked against the main world, the first one loaded.
					if (KZVault.getPermissions().playerHas(Bukkit.getWorlds().get(0).getName(), offlinePlayer,
							"kzvault.vaultsize." + i)) {
						finalSize = i;
					}
				}
			}
		} else {
			Player player = Bukkit.getPlayer(uuid);
			if (player.isOp() == true) {
				return 6;
			} else {
				for (int i = 1; i < 7; i++) {
					if (KZVault.getPermissions().has(player, "kzvault.vaultsize." + i)) {
						finalSize = i;
					}
				}
			}
		}
		if (finalSize > 6) {
			finalSize = 6;
		}
		return finalSize;
	}

	/**
	 * Rebuilds Storage from Vault.<n>.Stored, sized to the owner's current rows; with no Vault
	 * section at all the vault starts empty. Item entries fill slots in order from 0 and an EX
	 * entry moves the next slot, so [A, EX;3, B] puts A in slot 0 and B in slot 3.
	 */
	private void convertToInventory() {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		Inventory Inv = Bukkit.createInventory(null, getVaultSize(Owner) * 9,
				ChatColor.translateAlternateColorCodes('&', "&8" + OwnerName + "'s V#&9 " + this.vaultNumber));
		if (Data.get("Vault") == null) {
			this.Storage = Inv;
			return;
		}

		int LoopNumber = 0;
		for (String dataSet : Data.getStringList("Vault." + this.vaultNumber + ".Stored")) {

			if (!dataSet.startsWith("EX;")) {
				// Every entry is kept by slot; one past the owner's current rows is not shown.
				StoredItems.put(LoopNumber, dataSet);
				if (LoopNumber < Inv.getSize()) {
					Inv.setItem(LoopNumber, interpretStringToItem(dataSet));
				}
				LoopNumber++;
				continue;
			}
			// "EX;<slot>" entries jump to the slot where the next stored item goes
			String[] dataSetM = dataSet.split(";");
			LoopNumber = Integer.parseInt(dataSetM[1]);
			// A jump to exactly the slot count, e.g. 27 with 3 rows, is pulled back to the last
			// slot, 26; larger jumps are kept, so their items land only in StoredItems.
			if (LoopNumber == (getVaultSize(Owner) * 9)) {
				LoopNumber = ((getVaultSize(Owner) * 9) - 1);
			}
		}
		this.Storage = Inv;
	}

	/**
	 * Writes the given inventory back as the item list and makes it the new Storage. The file is
	 * loaded first and only the Stored key is replaced, so other keys such as the Opened flag are
	 * kept.
	 */
	public void saveInventory(Inventory inventory) {
		this.Storage = inventory;
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		List<String> ListOfItems = new ArrayList<>();
		ItemStack[] ItemsInStorage = inventory.getContents();
		if (ItemsInStorage != null) {
			// Set on each empty slot so the next item is preceded by EX;<slot>. For example, an
			// item at 0, empty 1 and 2 and an item at 3 give [A, EX;3, B]; trailing empty slots
			// write nothing.
			boolean lastAIR = false;
			// Every slot of the passed inventory is written, even if the owner's rows changed
			// while it was open; e.g. 3 rows writes slots 0 to 26.
			for (int i = 0; i < ItemsInStorage.length; i++) {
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
			// Stored items in slots past this inventory, which its viewer could not see, follow its own.
			for (Map.Entry<Integer, String> Stored : StoredItems.tailMap(ItemsInStorage.length).entrySet()) {
				ListOfItems.add("EX;" + Stored.getKey());
				ListOfItems.add(Stored.getValue());
			}
		}
		Data.set("Vault." + this.vaultNumber + ".Stored", ListOfItems);
		try {
			// On failure only a console message is sent, while Storage already holds the new
			// inventory.
			Data.save(VaultFile);
		} catch (IOException e) {
			Bukkit.getServer().getConsoleSender()
					.sendMessage(ChatColor.translateAlternateColorCodes('&',
							"&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Marlow?"));
		}
	}

	@SuppressWarnings("deprecation")
	private ItemStack interpretStringToItem(String itemString) {
		String[] ItemInfo = itemString.split(";");
		String ItemType;
		Integer ItemAmount;
		short ItemDurability;
		String ItemName;
		String ItemLore;
		String ItemEnchants;
		String ItemEffects;
		String ItemColor = "null";

		String hasEnchGlow = "false";

		ItemType = ItemInfo[0];
		ItemAmount = Integer.parseInt(ItemInfo[1]);
		ItemDurability = Short.parseShort(ItemInfo[2]);
		ItemName = ItemInfo[3];
		ItemLore = ItemInfo[4];
		ItemEnchants = ItemInfo[5];
		ItemEffects = ItemInfo[6];
		if (ItemInfo.length == 8) {
			ItemColor = ItemInfo[7];
		}
		if (ItemInfo.length == 9) {
			ItemColor = ItemInfo[7];
			hasEnchGlow = ItemInfo[8];
		}

		@SuppressWarnings("deprecation")
		ItemStack Item = new ItemStack(Material.valueOf(ItemType), ItemAmount);
		Item.setDurability(ItemDurability);
		ItemMeta itemMeta = Item.getItemMeta();
		if (!ItemName.equalsIgnoreCase("null")) {
			itemMeta.setDisplayName(VaultV1_7.unescapeField(ItemName));
		}
		if (!ItemLore.equalsIgnoreCase("null")) {
			// Lines are separated by "%^^%" and each one is unescaped on its own.
			String[] ItemLores = ItemInfo[4].split("%\\^\\^%");
			List<String> Lores = new ArrayList<String>();
			for (String Lore : ItemLores) {
				Lores.add(VaultV1_7.unescapeField(Lore));
			}
			itemMeta.setLore(Lores);
		}
		// Books are skipped here because their enchants are stored ones, added below through
		// EnchantmentStorageMeta.
		if (!ItemEnchants.equalsIgnoreCase("null") && !(Item.getType() == Material.ENCHANTED_BOOK)) {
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
					// Duration is read from index 2 and amplifier from index 1, matching the
					// NAME>amplifier>duration order written on save.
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
				// Each channel must lie in 0 to 255, or Color.fromRGB throws.
				leatherMeta.setColor(Color.fromRGB(Integer.parseInt(ItemColorTotal[0]),
						Integer.parseInt(ItemColorTotal[1]), Integer.parseInt(ItemColorTotal[2])));
			}

			itemMeta = leatherMeta;
		}
		Item.setItemMeta(itemMeta);
		if (hasEnchGlow.equalsIgnoreCase("true")) {
			// The glow is applied after setItemMeta because addEnchantGlow works on a copy and
			// returns a new stack.
			Item = addEnchantGlow(Item);
		}
		return Item;
	}

	/**
	 * Adds an empty "ench" list to the item's NBT so it shows the enchantment glow without any
	 * real enchantment; an existing list, with its enchantments, is kept. This is only done when
	 * Main.version parses to 18.
	 */
	private ItemStack addEnchantGlow(ItemStack item) {
		// Throws NumberFormatException if the version string is not a plain number.
		int vers = Integer.parseInt(Main.version);
		if (vers == 18) {
			net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

			// A fresh compound is attached when the stack has none; otherwise the existing tag is
			// reused so its other data stays.
			NBTTagCompound tag = null;
			if (!nmsStack.hasTag()) {
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}
			if (tag == null)
				tag = nmsStack.getTag();
			NBTTagList ench = new NBTTagList();
			if (tag.get("ench") == null)
				tag.set("ench", ench);
			nmsStack.setTag(tag);
			// asNMSCopy made a copy, so the tagged result must be returned and used in place of
			// the input.
			return CraftItemStack.asCraftMirror(nmsStack);
		}
		// Any other version gives null, which interpretStringToItem then returns as the item.
		return null;
	}

	/**
	 * True when the item's NBT has an "ench" list, so real enchantments count as well as the bare
	 * glow; false for any version other than 18.
	 */
	private Boolean hasEnchGlow(ItemStack item) {
		int vers = Integer.parseInt(Main.version);
		if (vers == 18) {
			net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

			NBTTagCompound tag = null;
			if (!nmsStack.hasTag()) {
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}
			if (tag == null)
				tag = nmsStack.getTag();

			if (tag.get("ench") != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the entry that interpretStringToItem reads back. Enchants are listed in
	 * Enchantment.values() order rather than map order, so equal items give equal strings.
	 */
	private String convertItemStackToString(ItemStack itemStack) {
		if (itemStack == null) {
			return "EX";
		}
		String ItemName = itemStack.getItemMeta().getDisplayName();
		if (ItemName == null)
			ItemName = "null";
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
		if (hasEnchGlow(itemStack) == true) {
			hasEnchantGlow = "true";
		}
		// Lines are joined with "%^^%"; with no lore the field stays "null".
		if (ItemLore != null) {
			for (String lore : ItemLore) {
				if (Lore.equals("null")) {
					Lore = lore;
					continue;
				}
				Lore = Lore + "%^^%" + lore;
			}
		}
		Map<Enchantment, Integer> EnchantsOnItem = itemStack.getItemMeta().getEnchants();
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
		if (itemStack.getType() == Material.POTION) {
			PotionMeta potionMeta = (PotionMeta) itemStack.getItemMeta();
			List<PotionEffect> PotionEffects = potionMeta.getCustomEffects();
			for (PotionEffect potionEffect : PotionEffects) {
				if (Potions.equals("null")) {
					Potions = potionEffect.getType().getName() + ">" + potionEffect.getAmplifier() + ">"
							+ potionEffect.getDuration();
				} else {
					Potions = Potions + "::" + potionEffect.getType().getName() + ">" + potionEffect.getAmplifier()
							+ ">" + potionEffect.getDuration();
				}
			}
		}
		// For books the stored enchants go into the same field, which the reader applies as stored
		// enchants for this type.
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
					Enchants = Enchs + ">" + Levels.get(Loop++);
					continue;
				}
				Enchants = Enchants + "::" + Enchs + ">" + Levels.get(Loop++);
			}
		}
		String ColorExportion = "null";
		if (itemStack.getType() == Material.LEATHER_BOOTS || itemStack.getType() == Material.LEATHER_LEGGINGS
				|| itemStack.getType() == Material.LEATHER_CHESTPLATE
				|| itemStack.getType() == Material.LEATHER_HELMET) {
			LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemStack.getItemMeta();
			// Leather pieces always carry a color here, since the meta reports a default when none
			// was dyed.
			ColorExportion = leatherMeta.getColor().getRed() + ">" + leatherMeta.getColor().getGreen() + ">"
					+ leatherMeta.getColor().getBlue();
		}

		// Fields are joined with ";" in the order interpretStringToItem reads them: type, amount,
		// durability, name, lore, enchants, effects, color, glow. Name and lore are escaped, so a
		// ";" inside them can't shift the fields when read back.
		return ItemType + ";" + ItemAmount + ";" + Durability + ";" + VaultV1_7.escapeField(ItemName) + ";"
				+ VaultV1_7.escapeField(Lore) + ";" + Enchants
				+ ";" + Potions + ";" + ColorExportion + ";" + hasEnchantGlow;
	}

	/**
	 * Records whether the vault is open in Vault.<n>.Opened, loading the file first so the Stored
	 * list is kept.
	 */
	public void setInUse(boolean inUse) {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		Data.set("Vault." + this.vaultNumber + ".Opened", inUse);
		try {
			Data.save(VaultFile);
		} catch (IOException e) {
			Bukkit.getServer().getConsoleSender()
					.sendMessage(ChatColor.translateAlternateColorCodes('&',
							"&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Marlow?"));
		}
	}

	/**
	 * Opens Storage only when the Opened flag is false or missing, then marks the vault in use;
	 * returns false, opening nothing, when the flag is set. The flag stays until setInUse(false)
	 * is called.
	 */
	public boolean openInventory(Player player) {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		if (Data.getBoolean("Vault." + this.vaultNumber + ".Opened") == false) {
			player.openInventory(Storage);
			setInUse(true);
			return true;
		} else {
			return false;
		}
	}
}
