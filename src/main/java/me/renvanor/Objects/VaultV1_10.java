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
import net.minecraft.server.v1_10_R1.NBTTagCompound;
import net.minecraft.server.v1_10_R1.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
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
 * Class for 1_10 server types for vaults
 */

public class VaultV1_10 {
	
	KZVault Main;
	private UUID Owner;
	private String OwnerName;
	// Each stored item's entry by slot, as loaded; those past the inventory saved are written back.
	private TreeMap<Integer, String> StoredItems = new TreeMap<Integer, String>();
	/**
	 * This runs before vaultNumber is assigned below, so the title holds "null"; findPlayer
	 * replaces the inventory anyway.
	 */
	private Inventory Storage = Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', "----&7'&6s &fV&3 " + this.vaultNumber));
	private Integer vaultNumber = 1;
	
	public VaultV1_10(KZVault Main)
	{
		this.Main = Main;
	}
	
	public UUID getOwner() {
		return Owner;
	}
	public void setOwner(UUID newOwner) {
		Owner = newOwner;
	}
	
	/**
	 * Find player and store the vault
	 * 
	 * @param uuid - Player UUID
	 * @param vaultNumber - Vault Number
	 */
	public void findPlayer(UUID uuid, Integer vaultNumber)
	{
		setOwner(uuid);
		this.vaultNumber = vaultNumber;
		// The name is taken from the online player when possible; for an offline UUID it may be
		// null and appear as "null" in the title.
		Player player = Bukkit.getPlayer(uuid);
		if(player != null)
		{
			OwnerName = player.getName();
		}
		else
		{
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			OwnerName = offlinePlayer.getName();
		}
		convertToInventory();
	}
	
	/**
	 * Check the player's vault size 
	 * 
	 * @param uuid - Player UUID
	 * @return int
	 */
	@SuppressWarnings("deprecation")
	private int getVaultSize(UUID uuid)
	{
		int Final = 1;
		if(Bukkit.getPlayer(uuid)==null)
		{
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			if(offlinePlayer.isOp())
			{
				// Operators always get the largest vault, whatever their permissions.
				return 6; // 6 * 9 Slots = 54 Slots
			}
			// Sizes 1 to 6 are checked in rising order, so the highest granted node wins; with
			// none granted the size stays 1 row.
			for(int i = 1; i < 7; i++) // Permission CHECK
			{
				// The offline check is made against the main world, the first one loaded.
				if(Main.getPermissions().playerHas(Bukkit.getWorlds().get(0).getName(), offlinePlayer, "kzvault.vaultsize." + i))
				{
					Final = i;
				}
			}
		}
		else
		{
			Player player = Bukkit.getPlayer(uuid);
			if(player.isOp())
			{
				return 6; // 6 * 9 Slots = 54 Slots
			}
			for(int i = 1; i < 7; i++) // Permission CHECK
			{
				if(Main.getPermissions().has(player, "kzvault.vaultsize." + i))
				{
					Final = i;
				}
			}
		}
		if(Final > 6)
		{
			Final = 6;
		} // LIMIT
		return Final;
	}
	
	
	
	/**
	 * Convert string items to inventory
	 */
	@SuppressWarnings("deprecation")
	private void convertToInventory()
	{
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		
		// The rows come from the owner's current permissions, so the size is worked out again on
		// each load rather than taken from the file.
		Inventory Inv = Bukkit.createInventory(null, (getVaultSize(Owner) * 9), ChatColor.translateAlternateColorCodes('&', "&8" + OwnerName + "'s V#&9 " + vaultNumber));
		
		// With no "Vault" section at all, the owner gets an empty inventory of the right size.
		if(Data.get("Vault")==null)
		{
			Storage = Inv;
			return;
		}
		int LoopNumber = 0;
		// Entries are stored in slot order, skipping empty slots. A marker "EX;n" moves the next
		// item to slot n. For example [A, EX;3, B] puts A in slot 0 and B in slot 3.
		for(String dataSet : Data.getStringList("Vault." + vaultNumber + ".Stored"))
		{
			if(dataSet.startsWith("EX;"))
			{
				String[] dataSetM = dataSet.split(";");
				LoopNumber = Integer.parseInt(dataSetM[1]);
				// A marker equal to the slot count is pulled back to the last slot so setItem
				// stays in range.
				if(LoopNumber == (getVaultSize(Owner) * 9))
				{
					LoopNumber = (getVaultSize(Owner) * 9) - 1;
				}
				continue;
			}
			// Every entry is kept by slot; one past the owner's current rows is not shown.
			StoredItems.put(LoopNumber, dataSet);
			if(LoopNumber < Inv.getSize())
			{
				Inv.setItem(LoopNumber, interpretStringToItem(dataSet));
			}
			LoopNumber++;
		}
		Storage = Inv;
	}
	
	
	/**
	 * Save the inventory to a yml file
	 * 
	 * @param inventory - Inventory Object
	 */
	@SuppressWarnings("deprecation")
	public void saveInventory(Inventory inventory)
	{
		Storage = inventory;
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		
		List<String> ListOfItems = new ArrayList<>();
		
		ItemStack[] ItemsInStorage = inventory.getContents();
		if(ItemsInStorage != null)
		{
			boolean lastAIR = false;
			// Every slot of the inventory passed in is written, even if the vault size changed
			// while it was open.
			for(int i = 0; i < ItemsInStorage.length; i++)
			{
				if(ItemsInStorage[i] != null)
				{
					// One "EX;i" marker is written per run of empty slots, just before the next
					// filled slot; trailing empties write nothing because loading leaves those
					// slots empty anyway.
					if(lastAIR)
					{
						lastAIR = false;
						ListOfItems.add("EX;" + i);
					}
					ListOfItems.add(convertItemStackToString(ItemsInStorage[i]));
				}
				else
				{
					lastAIR = true;
				}
			}
			// Stored items in slots past this inventory, which its viewer could not see, follow its own.
			for(Map.Entry<Integer, String> Stored : StoredItems.tailMap(ItemsInStorage.length).entrySet())
			{
				ListOfItems.add("EX;" + Stored.getKey());
				ListOfItems.add(Stored.getValue());
			}
		}
		
		// Only this vault's list is replaced; other vault numbers in the same owner file are kept
		// because the file is loaded before being saved.
		Data.set("Vault." + vaultNumber + ".Stored"	, ListOfItems);
		try {
			Data.save(VaultFile);
		} catch (IOException e) {
			Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Dalvo?"));

		}
	}
	
	/**
	 * Interpret the string to an item stack
	 * 
	 * @param itemString - Item String
	 * @return ItemSTack Object
	 */
	
	private ItemStack interpretStringToItem(String itemString)
	{
		// Stored line format is TYPE;AMOUNT;DURABILITY;NAME;LORE;ENCHANTS;EFFECTS[;COLOR[;GLOW[;BASE]]],
		// with the literal text "null" marking an empty field. Fewer than 7 fields throws
		// ArrayIndexOutOfBoundsException; name and lore are escaped, so a ';' in them stays in its
		// field.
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
		
		// Lines with 8, 9 or 10 fields are all accepted so older entries without a color or glow
		// still load; any other length falls back to no color and no glow.
		if(ItemInfo.length == 8)
		{
			ItemColor = ItemInfo[7];
		}
		
		if(ItemInfo.length >= 9)
		{
			ItemColor = ItemInfo[7];
			hasEnchGlow = ItemInfo[8];
		}
		
		ItemStack Item = new ItemStack(Material.valueOf(ItemType), ItemAmount);
		
		Item.setDurability(ItemDurability);
		
		ItemMeta itemMeta = Item.getItemMeta();
		
		if(!ItemName.equalsIgnoreCase("null"))
		{
			itemMeta.setDisplayName(VaultV1_7.unescapeField(ItemName));
		}
		if(!ItemLore.equalsIgnoreCase("null"))
		{
			// Lore lines are joined with the token %^^% on save; the split pattern escapes '^' so
			// it matches that literal token.
			String[] ItemLores = ItemInfo[4].split("%\\^\\^%");
			List<String> Lores = new ArrayList<>();
			for(String Lore : ItemLores)
			{
				Lores.add(VaultV1_7.unescapeField(Lore));
			}
			
			itemMeta.setLore(Lores);
		}
		// Enchanted books keep their enchants as stored enchants, so they are skipped here and
		// handled in the ENCHANTED_BOOK branch below; adding them both ways would apply them
		// twice.
		if(!ItemEnchants.equalsIgnoreCase("null") && Item.getType() != Material.ENCHANTED_BOOK)
		{
			String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
			for(String Enchants : ItemEnchantmentsTotal)
			{
				String[] ItemEnchantmentS = Enchants.split(">");
				
				// The third argument true lets levels above the normal maximum load unchanged.
				itemMeta.addEnchant(Enchantment.getByName(ItemEnchantmentS[0]), Integer.parseInt(ItemEnchantmentS[1]), true);
			}
		}
		if(Item.getType() == Material.POTION)
		{
			PotionMeta potionMeta = (PotionMeta) itemMeta;
			// The base type is saved as type>extended>upgraded after the glow field.
			if(ItemInfo.length == 10)
			{
				String[] ItemBase = ItemInfo[9].split(">");
				potionMeta.setBasePotionData(new PotionData(PotionType.valueOf(ItemBase[0]), Boolean.parseBoolean(ItemBase[1]), Boolean.parseBoolean(ItemBase[2])));
			}
			 if(!ItemEffects.equalsIgnoreCase("null"))
			 {
					String[] ItemPotionsTotal = ItemInfo[6].split("::");
					for(String Effects : ItemPotionsTotal)
					{
						String[] ItemEffectsData = Effects.split(">");
						
						// Effects are saved as NAME>AMPLIFIER>DURATION, but the PotionEffect
						// constructor takes duration before amplifier, so index 2 is passed before
						// index 1.
						potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.getByName(ItemEffectsData[0]), Integer.parseInt(ItemEffectsData[2]), Integer.parseInt(ItemEffectsData[1])), true);
					}
			 }
			 itemMeta = potionMeta;
		}
		if(Item.getType() == Material.ENCHANTED_BOOK)
		{
			EnchantmentStorageMeta storageMeta = (EnchantmentStorageMeta) itemMeta;
			 if(!ItemEnchants.equalsIgnoreCase("null"))
			 {
					String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
					for(String Enchants : ItemEnchantmentsTotal)
					{
						String[] ItemEnchantmentS = Enchants.split(">");
						
						storageMeta.addStoredEnchant(Enchantment.getByName(ItemEnchantmentS[0]), Integer.parseInt(ItemEnchantmentS[1]), true);
					}
			 }
			 itemMeta = storageMeta;
		}
		
		if(Item.getType() == Material.LEATHER_BOOTS || Item.getType() == Material.LEATHER_LEGGINGS || Item.getType() == Material.LEATHER_CHESTPLATE || Item.getType() == Material.LEATHER_HELMET)
		{
			LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemMeta;
			 if(!ItemColor.equalsIgnoreCase("null"))
			 {
					String[] ItemColorTotal= ItemColor.split(">");
					
					// Color is saved as R>G>B, for example "160>101>64", each part 0 to 255 as
					// Color.fromRGB requires.
					leatherMeta.setColor(Color.fromRGB(Integer.parseInt(ItemColorTotal[0]), Integer.parseInt(ItemColorTotal[1]), Integer.parseInt(ItemColorTotal[2])));
			 }
			 itemMeta = leatherMeta;
		}
		Item.setItemMeta(itemMeta);
		if(hasEnchGlow.equalsIgnoreCase("true"))
		{
			// addEnchantGlow returns null unless Main.version is "110", so on any other version
			// the item becomes null and its slot loads empty.
			Item = addEnchantGlow(Item);
		}
		return Item;
	}
	
	/**
	 * Give an enchantment glow to an item stack
	 * 
	 * @param itemStack - Item Stack
	 * @return ItemStack
	 */
	
	private ItemStack addEnchantGlow(ItemStack itemStack)
	{
		int vers = Integer.parseInt(Main.version);
		if(vers == 110)
		{
			net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
			// When the stack has no tag a fresh compound is attached; otherwise the existing tag
			// is read, so it is never overwritten.
			NBTTagCompound tag = null;
			if (!nmsStack.hasTag()) 
			{
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}
			if (tag == null) 
			{
				tag = nmsStack.getTag();
		    }
		    // Keep real enchantments; only add an empty list when none are present
		    if (tag.get("ench") == null)
		    {
		    	NBTTagList ench = new NBTTagList();
		    	tag.set("ench", ench);
		    }
		    nmsStack.setTag(tag);
		    // asNMSCopy works on a copy, so the changed tag only takes effect through the mirror
		    // returned here, not through the stack that was passed in.
		    return CraftItemStack.asCraftMirror(nmsStack);
		    
		}
		return null;
	}
	
	/**
	 * Check if the item has an enchantment glow
	 * 
	 * @param itemStack - Item Stack
	 * @return True/false
	 */
	
	private Boolean hasEnchGlow(ItemStack itemStack)
	{
		
		int vers = Integer.parseInt(Main.version);
		if(vers == 110)
		{
			net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
			NBTTagCompound tag = null;
			if (!nmsStack.hasTag()) 
			{
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}
			if (tag == null) 
			{
				tag = nmsStack.getTag();
		    }
		    // Any "ench" list counts, including one holding real enchantments, so enchanted items
		    // are also saved with the glow flag set to true.
		    if(tag.get("ench") != null)
		    {
		    	return true;
		    }
		    return false;
		}
		return false;
	}
	
	
	/**
	 * Convert itemstack to string
	 * 
	 * @param itemStack - Item Stack
	 * @return Item String
	 */
	
	@SuppressWarnings("deprecation")
	private String convertItemStackToString(ItemStack itemStack)
	{
		if(itemStack == null) // CHECK FOR NULL
		{
			return "EX";
		}
		String ItemName = itemStack.getItemMeta().getDisplayName();
		if(ItemName == null) ItemName = "null";
		String ItemType = itemStack.getType().toString();
		Integer ItemAmount = itemStack.getAmount();
		List<String> ItemLore = itemStack.getItemMeta().getLore();
		List<Enchantment> ItemEnchants = new ArrayList<>(); 
		List<Integer> ItemEnchantsLevels = new ArrayList<>();
		Short Durability = itemStack.getDurability();
		// getDurability returns a primitive short that is boxed here, so this null check never
		// changes the value.
		if(Durability == null) Durability = (short) 1;
		
		String Lore = "null";
		String hasEnchantGlow = "false";
		
		if(hasEnchGlow(itemStack))
		{
			hasEnchantGlow = "true";
		}
		
		if(ItemLore != null) // CHECK FOR NULL
		{
			for(String Lores : ItemLore)
			{
				if(Lore.equals("null"))
				{
					Lore = Lores;
					continue;
				}
				Lore = Lore + "%^^%" + Lores;
			}
		}
		
		Map<Enchantment, Integer> EnchantsOnItem = itemStack.getItemMeta().getEnchants(); // GRAB ALL ENCHANTS ON ITEM
		// Enchantments are gathered by walking Enchantment.values(), so their order in the string
		// follows that list rather than the item's map order.
		for(Enchantment Enchantments : Enchantment.values())
		{
			if(EnchantsOnItem.containsKey(Enchantments)) // REFORMAT/FRAME THE ENCHANTS ON ITEM INTO ARRAY
			{
				ItemEnchants.add(Enchantments);
				ItemEnchantsLevels.add(EnchantsOnItem.get(Enchantments));
			}
		}
		String Enchants = "null";
		if(ItemEnchants != null) // CHECK FOR NULL
		{
			Integer CurrentLoopENCH = 0;
			for(Enchantment Enchantments : ItemEnchants)
			{
				if(Enchants.equals("null"))
				{
					Enchants = Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH);
				}
				else
				{
					Enchants = Enchants + "::" + Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH);
				}
				CurrentLoopENCH++;
			}
		}
		
		//POTION LOOP
		String Potions = "null";
		String PotionBase = "";
		if(itemStack.getType() == Material.POTION)
		{
			PotionMeta potionMeta = (PotionMeta) itemStack.getItemMeta();
			PotionData Base = potionMeta.getBasePotionData();
			PotionBase = ";" + Base.getType() + ">" + Base.isExtended() + ">" + Base.isUpgraded();
			List<PotionEffect> PotionEffects = potionMeta.getCustomEffects(); // GRAB ALL CUSTOM EFFECTS ON POTION
			for(PotionEffect potionEffect : PotionEffects)
			{
				if(Potions.equals("null"))
				{
					Potions = potionEffect.getType().getName() + ">" + potionEffect.getAmplifier() + ">" + potionEffect.getDuration();
					continue;
				}
				Potions = Potions + "::" + potionEffect.getType().getName() + ">" + potionEffect.getAmplifier() + ">" + potionEffect.getDuration();
			}
		}
		if(itemStack.getType() == Material.ENCHANTED_BOOK)
		{
			EnchantmentStorageMeta StorageMeta = (EnchantmentStorageMeta) itemStack.getItemMeta();
			Map<Enchantment, Integer> StorageEffects = StorageMeta.getStoredEnchants();
			List<String> EnchantsArray = new ArrayList<String>();
			List<Integer> Levels = new ArrayList<Integer>();
			
			for(Enchantment Enchs : Enchantment.values())
			{
				if(StorageEffects.containsKey(Enchs))
				{
					EnchantsArray.add(Enchs.getName());
					Levels.add(StorageEffects.get(Enchs));
				}
			}
			
			int Loop = 0;
			
			for(String Enchs : EnchantsArray)
			{
				if(Enchants.equals("null"))
				{
					Enchants = Enchs + ">" + Levels.get(Loop++);
					continue;
				}
				Enchants = Enchants + "::" + Enchs + ">" + Levels.get(Loop++);
			}
		}
		
		String ColorExportion = "null";
		if(itemStack.getType() == Material.LEATHER_BOOTS || itemStack.getType() == Material.LEATHER_LEGGINGS || itemStack.getType() == Material.LEATHER_CHESTPLATE || itemStack.getType() == Material.LEATHER_HELMET)
		{
			LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemStack.getItemMeta();
			ColorExportion = leatherMeta.getColor().getRed() + ">" + leatherMeta.getColor().getGreen() + ">" + leatherMeta.getColor().getBlue();
		}
		
		
		return ItemType + ";" + ItemAmount + ";" + Durability + ";" + VaultV1_7.escapeField(ItemName) + ";" + VaultV1_7.escapeField(Lore) + ";" + Enchants + ";" + Potions + ";" + ColorExportion + ";" + hasEnchantGlow + PotionBase;
	}
	
	/**
	 * Set the new storage save's use 
	 * 
	 * @param setting - True/false
	 */
	
	public void setInUse(boolean setting)
	{
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		
		Data.set("Vault." + vaultNumber + ".Opened"	, setting);
		try {
			Data.save(VaultFile);
		} catch (IOException e) {
			Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() + "'s file? Contact Dalvo?"));
		}
	}
	
	/**
	 * Attempt to open the storage
	 * 
	 * @param player - Player Object
	 * @return True/false
	 */
	
	public boolean openInventory(Player player)
	{
		File VaultFile = new File("plugins/KZVaults/StoredVaults/", Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		
		// A missing flag reads as false, so a vault never marked as opened can be opened. The flag
		// is only cleared through setInUse(false), and opening is refused while it stays true.
		if(!Data.getBoolean("Vault." + vaultNumber + ".Opened"))
		{
			player.openInventory(Storage);
			// The open flag is written straight to the owner file so another vault object for the
			// same owner and number sees it.
			setInUse(true);
			return true;
		}
		else
		{
			return false;
		}
	}
}
