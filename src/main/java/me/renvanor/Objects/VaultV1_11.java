/*
 * Keeps one numbered vault of one owner as a chest inventory, stored in a per-owner YAML file
 * under plugins/KZVaults/StoredVaults. findPlayer sets the owner and vault number and resolves the
 * name, then convertToInventory reads the "Vault.<n>.Stored" list and rebuilds each item through
 * interpretStringToItem, sized by the owner's vaultsize permission. saveInventory walks the
 * contents back through convertItemStackToString, writing "EX;<slot>" markers ahead of items that
 * follow empty slots. openInventory and setInUse share the "Vault.<n>.Opened" flag in the same
 * file, and findPlayer or setOwner must run before any method that builds the file path from
 * Owner.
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
import net.minecraft.server.v1_11_R1.NBTTagCompound;
import net.minecraft.server.v1_11_R1.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack;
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

public class VaultV1_11 {
	/**
	 * Plugin instance, read here only for its version string in the glow methods.
	 */
	KZVault Main;
	
	/**
	 * Names the vault file; it is null until findPlayer or setOwner runs, and every file method
	 * calls toString on it.
	 */
	private UUID Owner;
	/**
	 * Used only in the inventory title built by convertToInventory.
	 */
	private String OwnerName;
	
	/**
	 * The inventory shown to players; convertToInventory and saveInventory each replace it.
	 */
	private Inventory Storage;
	
	/**
	 * Selects the "Vault.<n>" section of the owner's file.
	 */
	private Integer vaultNumber;
	// Each stored item's entry by slot, as loaded; those past the inventory saved are written back.
	private TreeMap<Integer, String> StoredItems = new TreeMap<Integer, String>();
	
	/**
	 * Sets a 54-slot placeholder Storage and vault 1; findPlayer replaces both before the vault is
	 * used.
	 */
	public VaultV1_11(KZVault Main) {
		this.Storage = Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&',"----&7'&6s &fV&3 " + this.vaultNumber));
		this.vaultNumber = 1;
		this.Main=Main;
	}
	
	public UUID getOwner() {
		return this.Owner;
	}
	
	public void setOwner(UUID newOwner) {
		this.Owner = newOwner;
	}
	
	/**
	 * An online player's name is taken first; otherwise the offline lookup supplies it. Loading
	 * runs last, since it needs Owner, vaultNumber and OwnerName set.
	 */
	public void findPlayer(UUID playerId,Integer vaultNumber) {
		this.setOwner(playerId);
		this.vaultNumber = vaultNumber;
		
		Player player = Bukkit.getPlayer(playerId);
		if(player!=null)
			OwnerName=player.getName();
		else {
			OfflinePlayer offlinePlayer=Bukkit.getOfflinePlayer(playerId);
			OwnerName=offlinePlayer.getName();
		}
		convertToInventory();
	}
	
	/**
	 * Returns rows from 1 to 6. Operators get 6 at once; otherwise the loop ascends and
	 * overwrites, so the highest granted kzvault.vaultsize.N wins. Holding .2 and .4 gives 4, that
	 * is 36 slots, and holding none keeps 1. Offline players are checked against the first world's
	 * name.
	 */
	private int getVaultSize(UUID playerId) {
		int Final = 1;
		if(Bukkit.getPlayer(playerId) == null) {
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerId);
			if(offlinePlayer.isOp()) {
				return 6;
			}
			for (int i = 1; i < 7; i++) {
				if (KZVault.getPermissions().playerHas(Bukkit.getWorlds().get(0)
						.getName(), offlinePlayer, "kzvault.vaultsize." + i)) {					
						Final = i;
				}
			}
		}else {
			Player player = Bukkit.getPlayer(playerId);
			if(player.isOp()) {
				return 6;
			}
			for (int i = 1; i < 7; i++) {
				if (KZVault.getPermissions().has(player, "kzvault.vaultsize." + i)) {
						Final = i;
				}
			}
		}
		if(Final>6)
			Final=6;
		
		return Final;
	}
	
	private void convertToInventory() {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/",this.Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		// The slot count is rows times 9, and the title carries the owner name and vault number.
		Inventory Inv = Bukkit.createInventory(null, getVaultSize(Owner)*9,ChatColor.translateAlternateColorCodes('&',"&8" + OwnerName + "'s V#&9 " + vaultNumber));
		
		// When the file has no "Vault" key, the vault starts empty at the permitted size.
		if(Data.get("Vault")==null) {
			this.Storage=Inv;
			return;
		}
		
		// Slot cursor: each item entry fills it and then advances by one, and skip markers set it
		// directly.
		int LoopNumber = 0;
		
		for(String dataSet : Data.getStringList("Vault." + this.vaultNumber + ".Stored")) {
			// Entries starting with "EX;" are skip markers, not items: "EX;12" moves the write cursor
			// to slot 12, so every empty run written by saveInventory is restored as a gap. Every
			// entry is kept by slot; one past the owner's current rows is not shown.
			if(!dataSet.startsWith("EX;")) {
				StoredItems.put(LoopNumber, dataSet);
				if(LoopNumber < Inv.getSize())
					Inv.setItem(LoopNumber, interpretStringToItem(dataSet));
				LoopNumber++;
			}else {
				// Index 1 of the split marker is the target slot. A marker equal to the slot count
				// is pulled back to the last slot: with 3 rows, "EX;27" sets the cursor to 26.
				String[] dataSetM=dataSet.split(";");
				
					LoopNumber = Integer.parseInt(dataSetM[1]);
					if(LoopNumber == (getVaultSize(this.Owner)*9))
						LoopNumber=getVaultSize(this.Owner)*9-1;		
				
			}
		}
		this.Storage=Inv;
	}
	
	/**
	 * Rewrites only this vault's Stored list; the file is reloaded first, so other keys such as
	 * Opened survive. Slots diamond, empty, empty, stone become [diamond, "EX;3", stone], and
	 * trailing empty slots write nothing.
	 */
	public void saveInventory(Inventory inventory) {
		this.Storage=inventory;
		
		File VaultFile = new File("plugins/KZVaults/StoredVaults/",this.Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		
		List<String> ListOfItems = new ArrayList<String>();
		ItemStack[] ItemsInStorage = inventory.getContents();
		if(ItemsInStorage!=null) {
			
			// Records whether at least one empty slot came before the current item, so each run of
			// gaps costs one marker.
			boolean lastAIR=false;
			
			// The loop walks every slot of the given contents, even if the owner's rows changed
			// while it was open.
			for(int i=0;i < ItemsInStorage.length;i++) {
				if(ItemsInStorage[i] != null) {
					if(lastAIR) {
					lastAIR=false;
					
					ListOfItems.add("EX;" + i);
					}
					
					ListOfItems.add(convertItemStackToString(ItemsInStorage[i]));
					
				}else
					lastAIR=true;
			}
			// Stored items in slots past this inventory, which its viewer could not see, follow its own.
			for(Map.Entry<Integer, String> Stored : StoredItems.tailMap(ItemsInStorage.length).entrySet()) {
				// Each kept entry gets its own marker, so reloading puts it back in its original
				// slot.
				ListOfItems.add("EX;" + Stored.getKey());
				ListOfItems.add(Stored.getValue());
			}
		}
		
		Data.set("Vault." + this.vaultNumber + ".Stored", ListOfItems);
		
		// A failed save only logs to the console and leaves the earlier file contents in place.
		try {
			Data.save(VaultFile);
		}catch(IOException e) {
			Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() +"'s file? Contact Jordan?"));
		}
		
	}
	
	/**
	 * Rebuilds a stack from the fields written by convertItemStackToString. Fewer than seven
	 * fields, an unknown material or a non-numeric amount throws. For example,
	 * "DIAMOND_SWORD;1;0;null;null;DAMAGE_ALL>5;null;null;false" gives one sword at durability 0
	 * with a level 5 enchantment and no glow.
	 */
	private ItemStack interpretStringToItem(String itemString) {
		String[] ItemInfo = itemString.split(";");
		String ItemType = ItemInfo[0];
		Integer ItemAmount = Integer.parseInt(ItemInfo[1]);
		Short ItemDurability = Short.parseShort(ItemInfo[2]);
		String ItemName = ItemInfo[3];
		String ItemLore = ItemInfo[4];
		String ItemEnchants = ItemInfo[5];
		String ItemEffects = ItemInfo[6];
		String ItemColor="null";
		String hasEnchGlow="false";
		// Eight fields carry a color, nine add the glow flag and ten a potion's base data. Shorter
		// rows keep "null" and "false" as defaults.
		if(ItemInfo.length==8)
			ItemColor=ItemInfo[7];
		
		if(ItemInfo.length>=9) {
			ItemColor=ItemInfo[7];
			hasEnchGlow=ItemInfo[8];
		}
		
		ItemStack item = new ItemStack(Material.valueOf(ItemType), ItemAmount);
			item.setDurability(ItemDurability);
		
		ItemMeta itemMeta = item.getItemMeta();
			// The literal "null" marks a missing name; any other value is unescaped before use.
			if(!ItemName.equalsIgnoreCase("null"))
				itemMeta.setDisplayName(VaultV1_7.unescapeField(ItemName));
		
		if(ItemLore.equalsIgnoreCase("null")) {		
			//Do Nothing, No Lore on the ItemStack.
		}else {
			// Lore lines were joined with "%^^%", so splitting on it restores each line, and each
			// line is then unescaped.
			String[] ItemLores = ItemInfo[4].split("%\\^\\^%");
			List<String> Lores = new ArrayList<String>();
			for(String Lore : ItemLores)
				Lores.add(VaultV1_7.unescapeField(Lore));
			itemMeta.setLore(Lores);
		}
		
		// Books are skipped here because their enchants field holds stored enchantments, which are
		// applied below.
		if(ItemEnchants.equalsIgnoreCase("null") || item.getType()==Material.ENCHANTED_BOOK) {
			//Do Nothing since there is no enchantments / or item is Enchanted Book.
		}else {
			String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
			
			for(String Enchants : ItemEnchantmentsTotal) {
				
				String[] ItemEnchantmentS = Enchants.split(">");
								
				// The true flag lets levels above the normal maximum be applied.
				itemMeta.addEnchant(Enchantment.getByName(ItemEnchantmentS[0]), Integer.parseInt(ItemEnchantmentS[1]), true);
				
			}
		}
		
		if(item.getType()==Material.POTION) {
			PotionMeta potionMeta =(PotionMeta) itemMeta;
			// The base type is saved as type>extended>upgraded after the glow field.
			if(ItemInfo.length==10) {
				String[] ItemBase = ItemInfo[9].split(">");
				potionMeta.setBasePotionData(new PotionData(PotionType.valueOf(ItemBase[0]), Boolean.parseBoolean(ItemBase[1]), Boolean.parseBoolean(ItemBase[2])));
			}
			if(!ItemEffects.equalsIgnoreCase("null")) {
				String[] ItemPotionsTotal = ItemInfo[6].split("::");
				
				for(String Effects : ItemPotionsTotal) {
					
					String[] ItemEffectsData = Effects.split(">");
					
					// Effects are saved as name>amplifier>duration, while PotionEffect takes
					// duration before amplifier, hence index 2 then 1.
					potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.getByName(ItemEffectsData[0]), Integer.parseInt(ItemEffectsData[2]), Integer.parseInt(ItemEffectsData[1])), true);
				}
			}
			itemMeta = potionMeta;
		}
		
		if(item.getType()==Material.ENCHANTED_BOOK) {
			EnchantmentStorageMeta storageMeta = (EnchantmentStorageMeta) itemMeta;
			
			if(!ItemEnchants.equalsIgnoreCase("null")) {
				String[] ItemEnchantmentsTotal = ItemInfo[5].split("::");
				
				for(String Enchants : ItemEnchantmentsTotal) {
					
					String[] ItemEnchantmentS = Enchants.split(">");
				
					storageMeta.addStoredEnchant(Enchantment.getByName(ItemEnchantmentS[0]), Integer.parseInt(ItemEnchantmentS[1]), true);
				
				}
				
			}
			itemMeta = storageMeta;
		}
		if(item.getType() == Material.LEATHER_BOOTS || item.getType() == Material.LEATHER_LEGGINGS || item.getType() == Material.LEATHER_CHESTPLATE || item.getType() == Material.LEATHER_HELMET) {
			LeatherArmorMeta leatherMeta = (LeatherArmorMeta) itemMeta;
			if(!ItemColor.equalsIgnoreCase("null")) {
				String[] ItemColorTotal = ItemColor.split(">");
				
				// Color is saved as red>green>blue integers.
				leatherMeta.setColor(Color.fromRGB(Integer.parseInt(ItemColorTotal[0]), Integer.parseInt(ItemColorTotal[1]), Integer.parseInt(ItemColorTotal[2])));
				
			}
			itemMeta=leatherMeta;
		}
		
		// Meta is set before the glow, because addEnchantGlow works on a copy and returns a new
		// stack.
		item.setItemMeta(itemMeta);
		if(hasEnchGlow.equalsIgnoreCase("true"))
			item=addEnchantGlow(item);
		
		return item;
	}
	
	private ItemStack addEnchantGlow(ItemStack item) {		
		// Acts only when Main.version parses to 111, 1111 or 1112; a non-numeric version throws
		// NumberFormatException.
		int vers= Integer.parseInt(Main.version);
				
		if (vers==111 || vers==1111 || vers==1112) {
			net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

			NBTTagCompound tag = null;
			// A stack without a tag gets a fresh compound; otherwise the next line takes the
			// existing one.
			if (!nmsStack.hasTag()) {
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}
			if (tag == null) {tag = nmsStack.getTag();}

			
			NBTTagList ench = new NBTTagList();
			// An empty "ench" list gives the item the enchantment glow without adding any real
			// enchantment. hasEnchGlow checks for this same key. An existing list is kept.
			if (tag.get("ench") == null) {
				tag.set("ench", ench);
			}
			nmsStack.setTag(tag);

			// The mirror wraps the modified copy, so the returned stack carries the glow, not the
			// argument.
			return CraftItemStack.asCraftMirror(nmsStack);
		}
		return null;
	}
	
	/**
	 * Any "ench" entry counts, not only the empty list addEnchantGlow adds, so an item with real
	 * enchantments also reports true.
	 */
	private Boolean hasEnchGlow(ItemStack item) {
		int vers= Integer.parseInt(Main.version);
		
		if (vers==111 || vers==1111 || vers==1112) {
			net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

			NBTTagCompound tag = null;
			if (!nmsStack.hasTag()) {
				tag = new NBTTagCompound();
				nmsStack.setTag(tag);
			}
			if (tag == null) {tag = nmsStack.getTag();}
			
			if(tag.get("ench") != null)
				return true;
		}
		return false;
	}
	
	/**
	 * saveInventory skips null slots, so it never reaches the "EX" return.
	 */
	private String convertItemStackToString(ItemStack item) {
		if(item==null)
			return "EX";
		
		// No display name is written as the literal "null", which the reader treats as absent.
		String ItemName = item.getItemMeta().getDisplayName();
		if(ItemName==null)
			ItemName="null";
		
		String ItemType = item.getType().toString();
		
		Integer ItemAmount = item.getAmount();
		
		List<String> ItemLore = item.getItemMeta().getLore();
		
		List<Enchantment> ItemEnchants = new ArrayList<Enchantment>();
		List<Integer> ItemEnchantsLevels = new ArrayList<Integer>();
		
		Short Durability = item.getDurability();
		if(Durability==null)
			Durability = 1;
		
		String Lore="null";
		
		String hasEnchantGlow="false";
		if(hasEnchGlow(item))
			hasEnchantGlow="true";
		
		// Lore lines are joined with the "%^^%" separator that interpretStringToItem splits on.
		if(ItemLore!=null) {
			for(String Lores : ItemLore) {
				if(Lore.equals("null")) {
					Lore = Lores;
				}else
					Lore=Lore + "%^^%" + Lores;
			}
		}
		
		Map<Enchantment,Integer> EnchantsOnItem = item.getItemMeta().getEnchants();
		
		
		// Walking Enchantment.values() gives a fixed order and fills two parallel lists. Index
		// CurrentLoopENCH pairs each enchantment with its level, giving "NAME>level" entries
		// joined by "::".
		for(Enchantment Enchantments : Enchantment.values()) {
			if(EnchantsOnItem.containsKey(Enchantments)) {
				ItemEnchants.add(Enchantments);
				ItemEnchantsLevels.add(EnchantsOnItem.get(Enchantments));
			}
		}
		
		String Enchants = "null";
		if(ItemEnchants != null) {
			Integer CurrentLoopENCH = 0;
			for(Enchantment Enchantments : ItemEnchants){
				if(!(Enchants.equals("null")))
					Enchants=Enchants + "::" + Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH);
				else
					Enchants=Enchantments.getName() + ">" + ItemEnchantsLevels.get(CurrentLoopENCH);
				CurrentLoopENCH++;
			}
		}
		
		String Potions = "null";
		String PotionBase = "";
		if(item.getType()==Material.POTION) {
			PotionMeta potionMeta = (PotionMeta) item.getItemMeta();
			PotionData Base = potionMeta.getBasePotionData();
			// The leading ";" makes the base data a tenth field for potions only; every other item
			// ends at nine fields.
			PotionBase = ";" + Base.getType() + ">" + Base.isExtended() + ">" + Base.isUpgraded();
			List<PotionEffect> PotionEffects = potionMeta.getCustomEffects();
			// Each custom effect is written as name>amplifier>duration, and effects are joined by
			// "::".
			for(PotionEffect potionEffect : PotionEffects) {
				if(!(Potions.equals("null"))) 
					Potions = Potions + "::" + potionEffect.getType().getName() + ">" + potionEffect.getAmplifier()  + ">" + potionEffect.getDuration();
				else
					Potions = potionEffect.getType().getName() + ">" + potionEffect.getAmplifier()  + ">" + potionEffect.getDuration();
			}
		}
		
		// A book's stored enchantments go into the same enchants field, and the reader tells the
		// two apart by material.
		if(item.getType()==Material.ENCHANTED_BOOK) {
			EnchantmentStorageMeta StorageMeta = (EnchantmentStorageMeta) item.getItemMeta();
			Map<Enchantment,Integer> StorageEffects = StorageMeta.getStoredEnchants();
			
			List<String> EnchantsArray = new ArrayList<String>();
			List<Integer> Levels = new ArrayList<Integer>();
			
			for(Enchantment Enchs : Enchantment.values()) {
				if(StorageEffects.containsKey(Enchs)) {
					EnchantsArray.add(Enchs.getName());
					Levels.add(StorageEffects.get(Enchs));
				}
			}
			
			int Loop = 0;
			for(String Enchs : EnchantsArray) {
				if(!(Enchants.equals("null"))) 
					Enchants = Enchants + "::" + Enchs + ">" + Levels.get(Loop);
				else
					Enchants = Enchs + ">" + Levels.get(Loop);
				Loop++;
				
			}
		}
		String ColorExportion="null";
		if(item.getType()==Material.LEATHER_BOOTS || item.getType()==Material.LEATHER_LEGGINGS || item.getType() == Material.LEATHER_CHESTPLATE || item.getType()==Material.LEATHER_HELMET) {
			LeatherArmorMeta leatherMeta = (LeatherArmorMeta) item.getItemMeta();
			ColorExportion = leatherMeta.getColor().getRed() + ">" + leatherMeta.getColor().getGreen() + ">" + leatherMeta.getColor().getBlue();
		}
		
		// Field order is type;amount;durability;name;lore;enchants;potions;color;glow, then a
		// potion's base data. interpretStringToItem reads the fields by this position, so any
		// reorder must change both methods. Name and lore are escaped, as a ";" in them would
		// shift every later field.
		return ItemType + ";" + ItemAmount + ";" + Durability +";" + VaultV1_7.escapeField(ItemName) + ";" + VaultV1_7.escapeField(Lore) + ";" + Enchants + ";" + Potions + ";" + ColorExportion + ";" + hasEnchantGlow + PotionBase;
		
	}
	

	
	/**
	 * Reloads the file before setting the Opened flag, so the stored item list is kept.
	 */
	public void setInUse(boolean enabled) {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/",this.Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		
		Data.set("Vault." + this.vaultNumber + ".Opened",enabled);
		
		try {
			Data.save(VaultFile);
		} catch (IOException e) {
			Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lSorry, we're not able to save '" + Owner.toString() +"'s file? Contact Jordan?"));
		}
	}
	
	/**
	 * Opens Storage only while the flag is false or missing, then sets it to true. A second call
	 * returns false until setInUse(false) clears it.
	 */
	public boolean openInventory(Player player) {
		File VaultFile = new File("plugins/KZVaults/StoredVaults/",this.Owner.toString() + ".yml");
		FileConfiguration Data = YamlConfiguration.loadConfiguration(VaultFile);
		
		if(!Data.getBoolean("Vault." + this.vaultNumber + ".Opened")) {
			player.openInventory(Storage);
			this.setInUse(true);
			return true;
		}else
		
		return false;
	}
	
	
	
}
