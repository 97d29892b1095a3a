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
import net.minecraft.server.v1_9_R1.NBTTagCompound;
import net.minecraft.server.v1_9_R1.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack;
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

public class VaultV1_9__V1_9_2 {
	
	KZVault Main;
	
	private UUID Owner;
	private String OwnerName;
	private Inventory Storage;
	private Integer vaultNumber;
	// Each stored item's entry by slot, as loaded; those past the inventory saved are written back.
	private TreeMap<Integer, String> StoredItems = new TreeMap<Integer, String>();
	
	/**
	 * The title is a placeholder; findPlayer rebuilds Storage with the owner's name, vault number
	 * and permitted size.
	 */
	public VaultV1_9__V1_9_2(KZVault Main) {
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
	 * The owner and vault number must be set before convertToInventory, which uses both for the
	 * file name and the "Vault.<n>" key.
	 */
	public void findPlayer(UUID uuid, Integer vaultNumber) {
		setOwner(uuid);
		this.vaultNumber = vaultNumber;
		Player player = Bukkit.getPlayer(uuid);
		if (player != null) {
			OwnerName = player.getName();
		}
		else {
			// Falls back to the offline record so a vault can be loaded while its owner is not
			// online. The resulting name goes into the inventory title.
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			OwnerName = offlinePlayer.getName();
		}
		convertToInventory();
	}
	
	
	/*
	 * Number of rows (1-6) the owner's vault gets, taken from their permissions
	 * 
	 * @param UUID uuid
	 * @return int
	 */
	
	private int getVaultSize(UUID uuid) {
		// Starts at one row, so an owner with no size permission still gets a 9-slot vault.
		int Final = 1;
		 
	    if (Bukkit.getPlayer(uuid) == null) {
	      OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
	      // Operators always get the full 6 rows, whatever permissions they hold.
	      if (offlinePlayer.isOp()) {
	        return 6;
	      }
	      // The loop checks every tier and keeps the highest one granted. For example, holding
	      // sizes 2 and 4 gives 4 rows, or 36 slots.
	      for (int i = 1; i < 7; i++) {
	        // Offline owners are checked against the main world, the first one loaded, because
	        // there is no current world to check against.
	        if (KZVault.getPermissions().playerHas(Bukkit.getWorlds().get(0).getName(), offlinePlayer, "kzvault.vaultsize." + i)) {
	          Final = i;
	        }
	      }
	    }
	    else {
	      Player player = Bukkit.getPlayer(uuid);
	      if (player.isOp()) {
	        return 6;
	      }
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
	
	/*
	 * Prep inventory for use
	 */
	private void convertToInventory() {
	    File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
	    FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);

	    // The size comes from current permissions, not from what was saved. If the permission
	    // drops, items stored past the new size are not placed.
	    Inventory Inv = Bukkit.createInventory(null, getVaultSize(Owner) * 9, ChatColor.translateAlternateColorCodes('&', "&8" + OwnerName + "'s V#&9 " + vaultNumber));
	    // An owner file with no Vault section yields an empty vault of the permitted size.
	    if (Data.get("Vault") == null) {
	      this.Storage = Inv;
	      return;
	    }

	    int LoopNumber = 0;
	    for (String dataSet : Data.getStringList("Vault." + vaultNumber + ".Stored")) {
	      if (!dataSet.startsWith("EX;")) {

	        // Items fill consecutive slots until an "EX;<slot>" entry moves the write position.
	        // Every entry is kept by slot; one past the owner's current rows is not shown.
	        StoredItems.put(LoopNumber, dataSet);
	        if (LoopNumber < Inv.getSize())
	          Inv.setItem(LoopNumber, interpretStringToItem(dataSet));
	        LoopNumber++;
	      }
	      else {
	        // "EX;<slot>" marks a jump over empty slots
	        String[] dataSetM = dataSet.split(";");
	        LoopNumber = Integer.parseInt(dataSetM[1]);
	        // A jump equal to the slot count would index past the end, so it is pulled back to the
	        // last slot.
	        if (LoopNumber == getVaultSize(Owner) * 9)
	          LoopNumber = getVaultSize(Owner) * 9 - 1;
	      }
	    }
	    this.Storage = Inv;
	}
	
	/*
	 * Stores the given inventory and saves it to the owner's file
	 */
	
	public void saveInventory(Inventory inventory) {
	    // The in-memory copy is replaced before writing, so it matches the file even when the save
	    // fails.
	    Storage = inventory;
	    File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
	    FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
	    List<String> ListOfItems = new ArrayList<String>();

	    ItemStack[] ItemsInStorage = inventory.getContents();
	    if (ItemsInStorage != null) {

	      boolean lastAIR = false;
	      // Every slot of the inventory is written, even if the permitted slot count changed while
	      // it was open.
	      for (int i = 0; i < ItemsInStorage.length; i++) {
	        if (ItemsInStorage[i] != null) {
	          // After any run of empty slots, one "EX;<i>" marker records the absolute slot of the
	          // next item. Items in slots 0 and 3 are stored as [item0, "EX;3", item3].
	          if (lastAIR) {
	            lastAIR = false;
	            ListOfItems.add("EX;" + i);
	          }

	          ListOfItems.add(convertItemStackToString(ItemsInStorage[i]));

	        }
	        else {
	          lastAIR = true;
	        }

	      }
	      // Stored items in slots past this inventory, which its viewer could not see, follow its own.
	      for (Map.Entry<Integer, String> Stored : StoredItems.tailMap(ItemsInStorage.length).entrySet()) {
	        ListOfItems.add("EX;" + Stored.getKey());
	        ListOfItems.add(Stored.getValue());
	      }
	    }

	    // Only the Stored list of this vault is replaced. The Opened flag and other vaults in the
	    // same file are kept.
	    Data.set("Vault." + vaultNumber + ".Stored", ListOfItems);
	    try
	    {
	      Data.save(VaultFile);
	    } catch (IOException e) {
	      Bukkit.getServer().getConsoleSender()
	        .sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Dorrin?"));
	    }
	}
	
	/*
	 * Converting the string item into an actual item again
	 * 
	 * @param String itemString
	 * @return ItemStack
	 */
	
	private ItemStack interpretStringToItem(String itemString) {
		 // The layout is type;amount;durability;name;lore;enchants;effects, optionally followed by
		 // color and glow, and for a potion its base data. Entries with only seven fields default
		 // to no color and no glow. The literal "null" marks an absent field.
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

		 if (ItemInfo.length == 8) {
		     ItemColor = ItemInfo[7];
		 }
		 if (ItemInfo.length >= 9) {
		     ItemColor = ItemInfo[7];
		     hasEnchGlow = ItemInfo[8];

		 }

		 // The type must be an exact Material constant name, as written by getType().toString().
		 ItemStack Item = new ItemStack(Material.valueOf(ItemType), ItemAmount);

		 Item.setDurability(ItemDurability);

		 ItemMeta itemMeta = Item.getItemMeta();
		 if (!ItemName.equalsIgnoreCase("null")) {
			 itemMeta.setDisplayName(VaultV1_7.unescapeField(ItemName));
		 }
		
		 if (!ItemLore.equalsIgnoreCase("null")) {
			 // Lore lines are joined with "%^^%", matching convertItemStackToString.
			 String[] ItemLores = ItemInfo[4].split("%\\^\\^%");
			 List<String> Lores = new ArrayList<String>();
			 for (String Lore : ItemLores) {
				 Lores.add(VaultV1_7.unescapeField(Lore));
			 }

			 itemMeta.setLore(Lores);
		 }
		
		 // Enchanted books keep their enchantments in stored-enchant meta, so field 5 is applied
		 // to them further down instead.
		 if ((!ItemEnchants.equalsIgnoreCase("null")) && (Item.getType() != Material.ENCHANTED_BOOK)) {
		     String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
		     for (String Enchants : ItemEnchantmentsTotal) {
		       String[] ItemEnchantmentS = Enchants.split(">");

		       itemMeta.addEnchant(Enchantment.getByName(ItemEnchantmentS[0]), Integer.parseInt(ItemEnchantmentS[1]), true);
		     }
		 }
		
		 if (Item.getType() == Material.POTION) {
			 PotionMeta potionMeta = (PotionMeta)itemMeta;
			 // The base type is saved as type>extended>upgraded after the glow field.
			 if (ItemInfo.length == 10) {
				 String[] ItemBase = ItemInfo[9].split(">");
				 potionMeta.setBasePotionData(new PotionData(PotionType.valueOf(ItemBase[0]), Boolean.parseBoolean(ItemBase[1]), Boolean.parseBoolean(ItemBase[2])));
			 }
			 if (!ItemEffects.equalsIgnoreCase("null")) {
				 String[] ItemPotionsTotal = ItemInfo[6].split("::");

				 for (String Effects : ItemPotionsTotal) {
					 String[] ItemEffectsData = Effects.split(">");

					 // Effects are saved as name>amplifier>duration, but the PotionEffect
					 // constructor takes duration before amplifier, hence index 2 before index 1.
					 potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.getByName(ItemEffectsData[0]), Integer.parseInt(ItemEffectsData[2]), Integer.parseInt(ItemEffectsData[1])), true);
				 }

			 }

			 itemMeta = potionMeta;
		 }
		 if (Item.getType() == Material.ENCHANTED_BOOK) {
			 EnchantmentStorageMeta enchantedBookMeta = (EnchantmentStorageMeta)itemMeta;
			 if (!ItemEnchants.equalsIgnoreCase("null")) {
				 String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
				 for (String Enchants : ItemEnchantmentsTotal) {
					 String[] ItemEnchantmentS = Enchants.split(">");

					 enchantedBookMeta.addStoredEnchant(Enchantment.getByName(ItemEnchantmentS[0]), Integer.parseInt(ItemEnchantmentS[1]), true);
				 }
			 }

			 itemMeta = enchantedBookMeta;
		 }
		 if ((Item.getType() == Material.LEATHER_BOOTS) || (Item.getType() == Material.LEATHER_LEGGINGS) || (Item.getType() == Material.LEATHER_CHESTPLATE) || (Item.getType() == Material.LEATHER_HELMET)) {
			 LeatherArmorMeta leatherMeta = (LeatherArmorMeta)itemMeta;
			 if (!ItemColor.equalsIgnoreCase("null")) {
				 String[] ItemColorTotal = ItemColor.split(">");
				 // The color is saved as red>green>blue.
				 leatherMeta.setColor(Color.fromRGB(Integer.parseInt(ItemColorTotal[0]), Integer.parseInt(ItemColorTotal[1]), Integer.parseInt(ItemColorTotal[2])));
			 }

			 itemMeta = leatherMeta;
		 }
		 Item.setItemMeta(itemMeta);
		 // Glow is added after setItemMeta because it works on an NMS copy of the finished item
		 // and returns a new stack.
		 if (hasEnchGlow.equalsIgnoreCase("true")) {
			 Item = addEnchantGlow(Item);
		 }

		 return Item;
	}
	
	/*
	 * Adds a fake Enchantment glow to the item
	 * 
	 * Only works on 1.9 / 1.9.2, returns null otherwise
	 * 
	 * @param ItemStack itemStack
	 * @return ItemStack
	 */

	@SuppressWarnings("deprecation")
	private ItemStack addEnchantGlow(ItemStack itemStack) {
		int vers = Integer.parseInt(Main.version);
		if ((vers == 19) || (vers == 192)) {
			// asNMSCopy works on a copy, so the caller must use the returned mirror, not the stack
			// that was passed in.
			net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
			NBTTagCompound tag = null;
			if (!nmsStack.hasTag()) {
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}
			if (tag == null) {
				tag = nmsStack.getTag();
			}

			// keep real enchantments if the item already has them
			if (tag.get("ench") == null) {
				// An empty "ench" list makes the item glow without listing any enchantment.
				NBTTagList ench = new NBTTagList();
				tag.set("ench", ench);
			}
			nmsStack.setTag(tag);
			return CraftItemStack.asCraftMirror(nmsStack);
		}
		return null;
	}


	/*
	 * Checks if the item has enchantment glow on the Item
	 * 
	 * Only works on 1.9 / 1.9.2, returns false otherwise
	 * 
	 * @param ItemStack itemStack
	 * @return Boolean
	 */

	@SuppressWarnings("deprecation")
	private Boolean hasEnchGlow(ItemStack itemStack) {
		int vers = Integer.parseInt(Main.version);
		if ((vers == 19) || (vers == 192)) {
			net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
			NBTTagCompound tag = null;
			if (!nmsStack.hasTag()) {
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}

			if (tag == null) {
				tag = nmsStack.getTag();
			}

			// Any "ench" tag counts, so items with real enchantments also report glow. On reload
			// they get an empty list added only if none exists.
			if (tag.get("ench") != null) {
				return true;
			}
		}
		return false;
	}
	
	
	/*
	 * Takes an item and converts it to a string
	 * 
	 * @Parm ItemStack itemStack
	 * @return String
	 */
	
	@SuppressWarnings({ "unused", "deprecation" })
	private String convertItemStackToString(ItemStack itemStack) {
		if (itemStack == null) {
			// "EX" is never written by saveInventory, which skips null slots before calling this.
			return "EX";
		}
		String ItemName = itemStack.getItemMeta().getDisplayName();
		if (ItemName == null)
			ItemName = "null";
		String ItemType = itemStack.getType().toString();
		Integer ItemAmount = Integer.valueOf(itemStack.getAmount());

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
					Lore = Lores;
				} else {
					Lore = Lore + "%^^%" + Lores;
				}
			}
		}

		Map<Enchantment, Integer> EnchantsOnItem = itemStack.getItemMeta().getEnchants();
		// Walking Enchantment.values() keeps the output order fixed no matter how the meta map is
		// ordered.
		for (Enchantment Enchantments : Enchantment.values()) {
			if (EnchantsOnItem.containsKey(Enchantments)) {
				ItemEnchants.add(Enchantments);
				ItemEnchantsLevels.add(EnchantsOnItem.get(Enchantments));
			}
		}

		String Enchants = "null";
		if (ItemEnchants != null) {
			Integer CurrentLoopENCH = Integer.valueOf(0);
			for (Enchantment Enchantments : ItemEnchants) {
				// The first entry replaces the "null" sentinel; later entries are joined with
				// "::". Sharpness at 5 and Unbreaking at 3 become "DAMAGE_ALL>5::DURABILITY>3".
				if (Enchants.equals("null"))
					Enchants = Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH.intValue());
				else {
					Enchants = Enchants + "::" + Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH.intValue());
				}
				CurrentLoopENCH = Integer.valueOf(CurrentLoopENCH.intValue() + 1);
			}
		}

		String Potions = "null";
		String PotionBase = "";
		if (itemStack.getType() == Material.POTION) {
			PotionMeta potionMeta = (PotionMeta)itemStack.getItemMeta();
			PotionData Base = potionMeta.getBasePotionData();
			PotionBase = ";" + Base.getType() + ">" + Base.isExtended() + ">" + Base.isUpgraded();
			List<PotionEffect> PotionEffects = potionMeta.getCustomEffects();
			for (PotionEffect potionEffect : PotionEffects) {
				if (Potions.equals("null"))
					Potions = potionEffect.getType().getName() + ">" + (potionEffect.getAmplifier() + ">" + potionEffect.getDuration());
				else {
					Potions = Potions + "::" + potionEffect.getType().getName() + ">" + (potionEffect.getAmplifier() + ">" + potionEffect.getDuration());
				}
			}
		}
		// Book enchantments are written into the same enchants field, and interpretStringToItem
		// reads it back as stored enchantments.
		if (itemStack.getType() == Material.ENCHANTED_BOOK) {
			EnchantmentStorageMeta enchantedBookMeta = (EnchantmentStorageMeta)itemStack.getItemMeta();
			Map<Enchantment, Integer> storedEnchants = enchantedBookMeta.getStoredEnchants();
			List<String> EnchantsArray = new ArrayList<String>();
			List<Integer> Levels = new ArrayList<Integer>();
			for (Enchantment Enchs : Enchantment.values()) {
				if (storedEnchants.containsKey(Enchs)) {
					EnchantsArray.add(Enchs.getName());
					Levels.add(storedEnchants.get(Enchs));
				}
			}
			int Loop = 0;
			for (String Enchs : EnchantsArray) {
				if (Enchants.equals("null"))
					Enchants = Enchs + ">" + Levels.get(Loop);
				else
					Enchants = Enchants + "::" + Enchs + ">" + Levels.get(Loop);
				Loop++;
			}
		}
		String ColorExportion = "null";
		if ((itemStack.getType() == Material.LEATHER_BOOTS) || (itemStack.getType() == Material.LEATHER_LEGGINGS) || (itemStack.getType() == Material.LEATHER_CHESTPLATE) || (itemStack.getType() == Material.LEATHER_HELMET)) {
			LeatherArmorMeta leatherMeta = (LeatherArmorMeta)itemStack.getItemMeta();
			ColorExportion = leatherMeta.getColor().getRed() + ">" + leatherMeta.getColor().getGreen() + ">" + leatherMeta.getColor().getBlue();
		}

		// Always nine fields, and a tenth with a potion's base data, so reading back takes the branch
		// that sets both color and glow. Name and lore are escaped, so a ";" in them can't shift the fields.
		return ItemType + ";" + ItemAmount + ";" + Durability + ";" + VaultV1_7.escapeField(ItemName) + ";" + VaultV1_7.escapeField(Lore) + ";" + Enchants + ";" + Potions + ";" + ColorExportion + ";" + hasEnchantGlow + PotionBase;
	}
	
	/*
	 * Marks the vault as opened or closed in the owner's file
	 * 
	 * @param boolean setting
	 */
	
	public void setInUse(boolean setting) {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		// This flag acts as a lock shared through the file, so any other instance of this vault
		// sees it.
		Data.set("Vault." + vaultNumber + ".Opened", Boolean.valueOf(setting));
		try
		{
			Data.save(VaultFile);
		} catch (IOException e) {
			Bukkit.getServer().getConsoleSender()
				.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Dorrin?"));
		}
	}
	/*
	 * Verify player to see if someone is using inventory already.
	 * 
	 * @param Player player
	 * @return boolean
	 */
	
	public boolean openInventory(Player player) {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		// A missing flag reads as false, so a vault that has never been opened is free to open.
		if (!Data.getBoolean("Vault." + vaultNumber + ".Opened")) {
			// The inventory is shown before the flag is saved. The flag stays true until something
			// calls setInUse(false).
			player.openInventory(Storage);
			setInUse(true);
			return true;
		}
		return false;
	}
	
}
