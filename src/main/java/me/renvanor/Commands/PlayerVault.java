/*
 * Handles the vault command for players: it picks the vault class that matches the plugin's
 * version string, works out which owner and vault number the arguments name, checks that number
 * against a limit derived from permissions, and opens that vault's inventory for the sender. With
 * no arguments it opens the sender's vault 1, with one argument the given number of the sender's
 * own vaults, and with two the given number of a named player's vaults, whether that player is
 * online or offline. Each handled case answers the sender with a Lang template filled with
 * placeholders. Every open calls findPlayer on a new vault object and then openInventory. Limits
 * come from the two getMaxAmountVault overloads: one reads an online player's permissions, the
 * other reads a stored owner's permissions through the world the sender is in.
 */
package me.renvanor.Commands;

import java.util.UUID;

import me.renvanor.KZVault;
import me.renvanor.Lang.Lang;
import me.renvanor.Objects.VaultV1_10;
import me.renvanor.Objects.VaultV1_11;
import me.renvanor.Objects.VaultV1_12;
import me.renvanor.Objects.VaultV1_7;
import me.renvanor.Objects.VaultV1_8;
import me.renvanor.Objects.VaultV1_8_3;
import me.renvanor.Objects.VaultV1_8_4__V1_8_7;
import me.renvanor.Objects.VaultV1_9_4;
import me.renvanor.Objects.VaultV1_9__V1_9_2;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command executor for the vault command; each invocation builds its own vault object, so this
 * class keeps no vault state between calls.
 */
public class PlayerVault implements CommandExecutor {

	/**
	 * Plugin instance, read for its version string, which selects the vault branch, and for the
	 * permission service behind every limit and access check.
	 */
	KZVault Main;
	/**
	 * The Lang helper is built here rather than at the field declaration because the plugin
	 * reference is only available as a constructor parameter.
	 */
	public PlayerVault(KZVault plugin) { this.Main = plugin; this.Lang = new Lang(plugin); }
	private String PREFIX = ChatColor.translateAlternateColorCodes('&', "&7&lVAULTS &f&o> ");
	/**
	 * This field shares its name with the Lang class, so inside this class expressions such as
	 * Lang.getLang or Lang.OpeningVault resolve through this instance rather than through the
	 * type.
	 */
	private Lang Lang;

	/**
	 * Returns true on every path, so the server never prints the command's usage text, even for
	 * input no branch handles, such as three or more arguments or a version string no branch
	 * lists.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// Any sender that is not a player falls straight through to the final return with no
		// reply, as does any other command name routed here; the name comparison ignores case.
		if(sender instanceof Player && cmd.getName().equalsIgnoreCase("PV")) {
			Player player = (Player) sender;

			//Mc V1.8.x
			if(Main.version.equals("18")) {
				// Chosen only when the version string is exactly 18; a value that matches no
				// branch below leaves the command silent. A fresh vault object is made for each
				// call, and findPlayer is always called on it before openInventory.
				VaultV1_8 Vault = new VaultV1_8(Main);	

				//Test 1 arg /pv
				if(args.length == 0) {
					// With no arguments the target is the sender's vault 1, so a non-op sender who
					// holds no kzvault.maxvaults permission gets a limit of 0 and is refused even
					// here.
					if(getMaxAmountVault(player) >= 1) {
						// The sender's own UUID is passed, so this path only ever opens one of the
						// sender's vaults.
						Vault.findPlayer(player.getUniqueId(), 1);
						// When openInventory reports false, the sender gets the VaultInUse message
						// instead of an opening confirmation, and nothing else happens.
						if(Vault.openInventory(player)) {
							// The template is filled by replacing %PLAYER% and then %VAULT%. The
							// Prefix template is prepended before & colour codes are translated,
							// so codes in both parts take effect.
							String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} else {
							String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } else { //Not player max vault amount
							// %ATTEMPT% carries the requested number, which is always 1 on this
							// path, into the refusal.
							String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } 

				//Test 2 args /pv 2
				if(args.length == 1) {
					// Only plain digits up to three characters long pass, which keeps the value
					// between 0 and 999 and keeps Integer.parseInt from throwing. For example, 12
					// passes, while -1, 1a and 1000 go to the invalid branch, and 0012 is rejected
					// for its length even though its value is 12.
					if(args[0].matches("[0-9]+") && args[0].length() < 4) {
						// Vault numbers start at 1, so 0, typed as "0" or "00", is answered as invalid
						// instead of being checked against the limit.
						if(Integer.parseInt(args[0]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", "0");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							// The number is compared with the sender's own limit: if
							// kzvault.maxvaults.5 is the highest granted, 5 opens and 6 gets
							// OverMaxVaultCount.
							if(getMaxAmountVault(player) >= Integer.parseInt(args[0])) {
								// The parsed value is what reaches the vault, so leading zeros are
								// dropped here: 007 opens vault 7.
								Vault.findPlayer(player.getUniqueId(), Integer.parseInt(args[0]));
								if(Vault.openInventory(player)) {
									String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
									// %VAULT% shows the typed text, so a request for 007 is echoed
									// as 007 even though vault 7 was opened.
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} else {
									String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } else { //Not player max vault amount
									// The refusal echoes the typed number as %ATTEMPT%, leading
									// zeros included.
									String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } } else { //Invalid args
									// replace, unlike replaceAll, inserts the argument literally,
									// so any characters in the rejected input appear as typed.
									String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} }

				//Test 3 args /pv <player> 2
				if(args.length == 2) {
					// Naming yourself, in any letter case, skips the kzvault.accessothers check;
					// any other name needs that permission. The check runs before the name is
					// looked up and before the vault number is validated.
					if(!Main.getPermissions().playerHas(player, "kzvault.accessothers") && !args[0].equalsIgnoreCase(player.getName())) {
						String Message = Lang.getLang(Lang.CantAccessOthersVault).replace("%PLAYER%", args[0]);
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						return true;
					}

					//Search for player
					String OwnerName;
					// OwnerUUID picks the vault data to load and OwnerName is what the final
					// confirmation shows; both are set on the online path and on the offline path.
					UUID OwnerUUID;
					// An online match is tried first; only when it is null is the name resolved
					// through the server's stored player records.
					Player User = Bukkit.getPlayer(args[0]);

					//Player is offline
					if(User == null) {
						// Looking up an offline player by name returns an object even for a name
						// the server has never seen, so existence is decided by hasPlayedBefore
						// below and not by a null check.
						OfflinePlayer UserOff = Bukkit.getOfflinePlayer(args[0]);
						OwnerName = UserOff.getName();
						OwnerUUID = UserOff.getUniqueId();

						//Doesn't exist (hasn't played before)
						if(!UserOff.hasPlayedBefore()) {
							String Message = Lang.getLang(Lang.NeverPlayed).replace("%PLAYER%", args[0]);
							// This reply goes out without the Prefix template, unlike the replies
							// that confirm, refuse or reject input elsewhere in this method.
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
							return true;
						}

						//Player is Online
					}else {
						// For an online owner, the name and UUID come from the player object, so
						// the confirmation shows the name as the server holds it rather than as it
						// was typed.
						OwnerName = User.getName();
						OwnerUUID = User.getUniqueId();
					}

					//User exists and args is valid
					if(args[1].matches("[0-9]+") && args[1].length() < 4) {
						// Zero is echoed as typed, so 00 is shown as 00 here, while the
						// one-argument branch always shows 0.
						if(Integer.parseInt(args[1]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", args[1]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							//Player is Online
							if(User != null) {
								// For an online owner, the limit comes from the owner's
								// permissions, not the sender's. A sender with
								// kzvault.accessothers still can't open a vault number above the
								// owner's limit.
								if(getMaxAmountVault(User) < Integer.parseInt(args[1])) {
									// HitMaxVaults fills %PLAYER% with the typed name rather than
									// the resolved one, and it is sent without the Prefix
									// template.
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								} 
							} else { 
								//Player is Offline
								OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(OwnerUUID);
								// For an owner who is not online, the record is fetched again by
								// UUID. The sender is passed only to supply a world name for the
								// permission lookup.
								if(getMaxAmountVault(offlinePlayer,player) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								}
							}
							//Now is safe to open
							Vault.findPlayer(OwnerUUID, Integer.parseInt(args[1]));
							// This point is reached only after the owner exists and the number
							// lies between 1 and the owner's limit. findPlayer gets the owner's
							// UUID, while the inventory is opened for the sender.
							if(Vault.openInventory(player)) {
								// Here %PLAYER% is the resolved owner name, not args[0], which
								// differs from the HitMaxVaults reply above.
								String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} else {
								String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } } else {
								// A second argument that is not one to three digits is rejected
								// only after the owner lookup and access check have passed, so an
								// unknown name is reported before a bad number.
								String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } }

			//Mc V1.12.x
			else if(Main.version.equals("112") || Main.version.equals("1121")) {
				// Selected for version strings 112 and 1121. The body follows the 18 branch step
				// for step, with VaultV1_12 as the vault type, so any change to the command's
				// rules has to be made in every version branch.
				VaultV1_12 Vault = new VaultV1_12(Main);	

				//Test 1 arg /pv
				if(args.length == 0) {
					// The limit is recomputed on each call from the current permissions, so a
					// grant or removal takes effect at the next command without a restart.
					if(getMaxAmountVault(player) >= 1) {
						Vault.findPlayer(player.getUniqueId(), 1);
						// The no-argument path confirms with the literal vault number 1, because
						// no typed number exists to echo.
						if(Vault.openInventory(player)) {
							String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} else {
							String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } else { //Not player max vault amount
							String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } 

				//Test 2 args /pv 2
				if(args.length == 1) {
					// The three argument-count checks are separate ifs, but args.length is fixed,
					// so at most one of them runs.
					if(args[0].matches("[0-9]+") && args[0].length() < 4) {
						if(Integer.parseInt(args[0]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", "0");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							// getMaxAmountVault scans every permission index from 0 to 998 on each
							// call unless the sender is op, in which case it returns 999 at once.
							if(getMaxAmountVault(player) >= Integer.parseInt(args[0])) {
								Vault.findPlayer(player.getUniqueId(), Integer.parseInt(args[0]));
								if(Vault.openInventory(player)) {
									String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} else {
									String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } else { //Not player max vault amount
									String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } } else { //Invalid args
									String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} }

				//Test 3 args /pv <player> 2
				if(args.length == 2) {
					// The permission is checked against the sender alone. The target's own
					// permissions play no part in whether the sender may address them.
					if(!Main.getPermissions().playerHas(player, "kzvault.accessothers") && !args[0].equalsIgnoreCase(player.getName())) {
						String Message = Lang.getLang(Lang.CantAccessOthersVault).replace("%PLAYER%", args[0]);
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						return true;
					}

					//Search for player
					String OwnerName;
					UUID OwnerUUID;
					// When the lookup returns a player, that player's name and UUID are used as
					// found, even if they differ from the typed argument.
					Player User = Bukkit.getPlayer(args[0]);

					//Player is offline
					if(User == null) {
						OfflinePlayer UserOff = Bukkit.getOfflinePlayer(args[0]);
						OwnerName = UserOff.getName();
						OwnerUUID = UserOff.getUniqueId();

						//Doesn't exist (hasn't played before)
						if(!UserOff.hasPlayedBefore()) {
							String Message = Lang.getLang(Lang.NeverPlayed).replace("%PLAYER%", args[0]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
							return true;
						}

						//Player is Online
					}else {
						OwnerName = User.getName();
						OwnerUUID = User.getUniqueId();
					}

					//User exists and args is valid
					if(args[1].matches("[0-9]+") && args[1].length() < 4) {
						// Integer.parseInt is applied again to args[1] at each use; the string
						// never changes, so every call yields the same value.
						if(Integer.parseInt(args[1]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", args[1]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							//Player is Online
							if(User != null) {
								// An online owner's limit uses the same permission scan as the
								// sender's own limit in the one-argument path.
								if(getMaxAmountVault(User) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								} 
							} else { 
								//Player is Offline
								OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(OwnerUUID);
								// For an offline owner, op status and the limit both come from the
								// stored record rather than from a live player.
								if(getMaxAmountVault(offlinePlayer,player) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								}
							}
							//Now is safe to open
							Vault.findPlayer(OwnerUUID, Integer.parseInt(args[1]));
							// The owner's vault is opened into the sender's view, so the sender
							// handles the owner's stored items.
							if(Vault.openInventory(player)) {
								String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} else {
								String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } } else {
								String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } }

			//Mc V1.7.x
			else if(Main.version.equals("17")) {
				// Selected only for version string 17; VaultV1_7 takes the same two calls,
				// findPlayer then openInventory, as every other vault type here.
				VaultV1_7 Vault = new VaultV1_7(Main);	

				//Test 1 arg /pv
				if(args.length == 0) {
					// If the limit is 0, the requested number 1 is reported through
					// OverMaxVaultCount, the same message an over-limit number gets.
					if(getMaxAmountVault(player) >= 1) {
						Vault.findPlayer(player.getUniqueId(), 1);
						if(Vault.openInventory(player)) {
							String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} else {
							String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } else { //Not player max vault amount
							String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } 

				//Test 2 args /pv 2
				if(args.length == 1) {
					// The regex accepts only ASCII digits 0 to 9, so signs, spaces and decimal
					// points all fall to InvalidVault.
					if(args[0].matches("[0-9]+") && args[0].length() < 4) {
						if(Integer.parseInt(args[0]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", "0");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							if(getMaxAmountVault(player) >= Integer.parseInt(args[0])) {
								Vault.findPlayer(player.getUniqueId(), Integer.parseInt(args[0]));
								// A false result means the requested vault could not be opened
								// now; the sender is told it is in use rather than being refused.
								if(Vault.openInventory(player)) {
									String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} else {
									String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } else { //Not player max vault amount
									String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } } else { //Invalid args
									String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} }

				//Test 3 args /pv <player> 2
				if(args.length == 2) {
					// With the permission, any existing name can be targeted. Without it, only the
					// sender's own name passes, and that repeats what the one-argument form does.
					if(!Main.getPermissions().playerHas(player, "kzvault.accessothers") && !args[0].equalsIgnoreCase(player.getName())) {
						String Message = Lang.getLang(Lang.CantAccessOthersVault).replace("%PLAYER%", args[0]);
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						return true;
					}

					//Search for player
					String OwnerName;
					UUID OwnerUUID;
					Player User = Bukkit.getPlayer(args[0]);

					//Player is offline
					if(User == null) {
						// On this path OwnerUUID is the UUID the server holds for that name, and
						// it is the key passed to findPlayer later.
						OfflinePlayer UserOff = Bukkit.getOfflinePlayer(args[0]);
						OwnerName = UserOff.getName();
						OwnerUUID = UserOff.getUniqueId();

						//Doesn't exist (hasn't played before)
						if(!UserOff.hasPlayedBefore()) {
							String Message = Lang.getLang(Lang.NeverPlayed).replace("%PLAYER%", args[0]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
							return true;
						}

						//Player is Online
					}else {
						OwnerName = User.getName();
						OwnerUUID = User.getUniqueId();
					}

					//User exists and args is valid
					if(args[1].matches("[0-9]+") && args[1].length() < 4) {
						// Zero is the only digit string that passes the format check but is
						// answered as invalid; 1 through 999 go on to the limit checks.
						if(Integer.parseInt(args[1]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", args[1]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							//Player is Online
							if(User != null) {
								if(getMaxAmountVault(User) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								} 
							} else { 
								//Player is Offline
								OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(OwnerUUID);
								// The lookup asks by the name of the world the sender stands in,
								// so world-specific grants to the owner may give different limits
								// depending on where the sender is.
								if(getMaxAmountVault(offlinePlayer,player) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								}
							}
							//Now is safe to open
							Vault.findPlayer(OwnerUUID, Integer.parseInt(args[1]));
							// Only the resolved owner's UUID and the parsed vault number reach the
							// vault object; the typed name is not passed on.
							if(Vault.openInventory(player)) {
								String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} else {
								String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } } else {
								String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } }

			//Mc V1.9.x
			else if(Main.version.equals("19") || Main.version.equals("192")) {
				// Selected for version strings 19 and 192, using VaultV1_9__V1_9_2; the argument
				// rules and messages match the other branches.
				VaultV1_9__V1_9_2 Vault = new VaultV1_9__V1_9_2(Main);	

				//Test 1 arg /pv
				if(args.length == 0) {
					// An op sender always passes this check, because the online overload returns
					// 999 for ops without scanning.
					if(getMaxAmountVault(player) >= 1) {
						Vault.findPlayer(player.getUniqueId(), 1);
						if(Vault.openInventory(player)) {
							String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} else {
							String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } else { //Not player max vault amount
							String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } 

				//Test 2 args /pv 2
				if(args.length == 1) {
					// Input such as 999 passes the format check; for a non-op it can still be
					// refused by the limit, because the permission scan stops at index 998.
					if(args[0].matches("[0-9]+") && args[0].length() < 4) {
						if(Integer.parseInt(args[0]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", "0");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							if(getMaxAmountVault(player) >= Integer.parseInt(args[0])) {
								Vault.findPlayer(player.getUniqueId(), Integer.parseInt(args[0]));
								if(Vault.openInventory(player)) {
									String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} else {
									String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } else { //Not player max vault amount
									String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } } else { //Invalid args
									String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} }

				//Test 3 args /pv <player> 2
				if(args.length == 2) {
					// The self-name test uses equalsIgnoreCase, so the sender's own name typed in
					// any case counts as self.
					if(!Main.getPermissions().playerHas(player, "kzvault.accessothers") && !args[0].equalsIgnoreCase(player.getName())) {
						String Message = Lang.getLang(Lang.CantAccessOthersVault).replace("%PLAYER%", args[0]);
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						return true;
					}

					//Search for player
					String OwnerName;
					UUID OwnerUUID;
					Player User = Bukkit.getPlayer(args[0]);

					//Player is offline
					if(User == null) {
						// The name lookup can't fail with null here; an unknown name produces a
						// record for which hasPlayedBefore is false.
						OfflinePlayer UserOff = Bukkit.getOfflinePlayer(args[0]);
						OwnerName = UserOff.getName();
						OwnerUUID = UserOff.getUniqueId();

						//Doesn't exist (hasn't played before)
						if(!UserOff.hasPlayedBefore()) {
							String Message = Lang.getLang(Lang.NeverPlayed).replace("%PLAYER%", args[0]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
							return true;
						}

						//Player is Online
					}else {
						OwnerName = User.getName();
						OwnerUUID = User.getUniqueId();
					}

					//User exists and args is valid
					if(args[1].matches("[0-9]+") && args[1].length() < 4) {
						if(Integer.parseInt(args[1]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", args[1]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							//Player is Online
							if(User != null) {
								// A refusal for being over the limit ends the command with return
								// true, so no vault object call is made.
								if(getMaxAmountVault(User) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								} 
							} else { 
								//Player is Offline
								OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(OwnerUUID);
								// The same comparison as for an online owner, but made through the
								// offline overload, which needs the sender for the world name.
								if(getMaxAmountVault(offlinePlayer,player) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								}
							}
							//Now is safe to open
							Vault.findPlayer(OwnerUUID, Integer.parseInt(args[1]));
							// As in the other branches, the confirmation and in-use replies carry
							// the Prefix template, while NeverPlayed and HitMaxVaults do not.
							if(Vault.openInventory(player)) {
								String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} else {
								String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } } else {
								String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } }

			//Mc V1.9.4
			else if(Main.version.equals("194")) {
				// Selected only for version string 194, with VaultV1_9_4 as the vault type.
				VaultV1_9_4 Vault = new VaultV1_9_4(Main);	

				//Test 1 arg /pv
				if(args.length == 0) {
					// The comparison is "at least 1", so a limit of 1 or more lets the no-argument
					// form through.
					if(getMaxAmountVault(player) >= 1) {
						Vault.findPlayer(player.getUniqueId(), 1);
						if(Vault.openInventory(player)) {
							String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} else {
							String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } else { //Not player max vault amount
							String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } 

				//Test 2 args /pv 2
				if(args.length == 1) {
					// Length is counted in characters before parsing, so 000 passes the check,
					// parses to 0, and is then answered as invalid.
					if(args[0].matches("[0-9]+") && args[0].length() < 4) {
						if(Integer.parseInt(args[0]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", "0");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							if(getMaxAmountVault(player) >= Integer.parseInt(args[0])) {
								Vault.findPlayer(player.getUniqueId(), Integer.parseInt(args[0]));
								if(Vault.openInventory(player)) {
									String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} else {
									String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } else { //Not player max vault amount
									String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } } else { //Invalid args
									String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} }

				//Test 3 args /pv <player> 2
				if(args.length == 2) {
					// An early return on refusal means no lookup of the target name is made for a
					// sender without access.
					if(!Main.getPermissions().playerHas(player, "kzvault.accessothers") && !args[0].equalsIgnoreCase(player.getName())) {
						String Message = Lang.getLang(Lang.CantAccessOthersVault).replace("%PLAYER%", args[0]);
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						return true;
					}

					//Search for player
					String OwnerName;
					UUID OwnerUUID;
					Player User = Bukkit.getPlayer(args[0]);

					//Player is offline
					if(User == null) {
						// When the online lookup returns null, the name is resolved through the
						// server's stored player records.
						OfflinePlayer UserOff = Bukkit.getOfflinePlayer(args[0]);
						OwnerName = UserOff.getName();
						OwnerUUID = UserOff.getUniqueId();

						//Doesn't exist (hasn't played before)
						if(!UserOff.hasPlayedBefore()) {
							String Message = Lang.getLang(Lang.NeverPlayed).replace("%PLAYER%", args[0]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
							return true;
						}

						//Player is Online
					}else {
						OwnerName = User.getName();
						OwnerUUID = User.getUniqueId();
					}

					//User exists and args is valid
					if(args[1].matches("[0-9]+") && args[1].length() < 4) {
						if(Integer.parseInt(args[1]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", args[1]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							//Player is Online
							if(User != null) {
								// The online owner's limit is read from live permissions, so it
								// reflects grants that are active right now.
								if(getMaxAmountVault(User) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								} 
							} else { 
								//Player is Offline
								OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(OwnerUUID);
								// The offline owner's op status is read from the record fetched by
								// UUID, and an op owner gets 999.
								if(getMaxAmountVault(offlinePlayer,player) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								}
							}
							//Now is safe to open
							Vault.findPlayer(OwnerUUID, Integer.parseInt(args[1]));
							// openInventory runs only after every check has passed, so a refusal
							// never leaves a vault half-opened by this method.
							if(Vault.openInventory(player)) {
								String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} else {
								String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } } else {
								String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } }

			//Mc V1.10.x
			else if(Main.version.equals("110")) {
				// Selected only for version string 110, with VaultV1_10 as the vault type.
				VaultV1_10 Vault = new VaultV1_10(Main);	

				//Test 1 arg /pv
				if(args.length == 0) {
					// An op sender always clears the limit for vault 1; a non-op needs at least
					// one kzvault.maxvaults grant above 0.
					if(getMaxAmountVault(player) >= 1) {
						Vault.findPlayer(player.getUniqueId(), 1);
						if(Vault.openInventory(player)) {
							String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} else {
							String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } else { //Not player max vault amount
							String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } 

				//Test 2 args /pv 2
				if(args.length == 1) {
					// Numbers above 999 can't be requested through this command, because the
					// format check already caps the input at three digits.
					if(args[0].matches("[0-9]+") && args[0].length() < 4) {
						if(Integer.parseInt(args[0]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", "0");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							if(getMaxAmountVault(player) >= Integer.parseInt(args[0])) {
								Vault.findPlayer(player.getUniqueId(), Integer.parseInt(args[0]));
								if(Vault.openInventory(player)) {
									String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} else {
									String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } else { //Not player max vault amount
									String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } } else { //Invalid args
									String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} }

				//Test 3 args /pv <player> 2
				if(args.length == 2) {
					// Access to other players' vaults is decided only by kzvault.accessothers.
					if(!Main.getPermissions().playerHas(player, "kzvault.accessothers") && !args[0].equalsIgnoreCase(player.getName())) {
						String Message = Lang.getLang(Lang.CantAccessOthersVault).replace("%PLAYER%", args[0]);
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						return true;
					}

					//Search for player
					String OwnerName;
					UUID OwnerUUID;
					Player User = Bukkit.getPlayer(args[0]);

					//Player is offline
					if(User == null) {
						// A name is accepted as an owner only if it has joined before; otherwise
						// the sender gets the NeverPlayed message.
						OfflinePlayer UserOff = Bukkit.getOfflinePlayer(args[0]);
						OwnerName = UserOff.getName();
						OwnerUUID = UserOff.getUniqueId();

						//Doesn't exist (hasn't played before)
						if(!UserOff.hasPlayedBefore()) {
							String Message = Lang.getLang(Lang.NeverPlayed).replace("%PLAYER%", args[0]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
							return true;
						}

						//Player is Online
					}else {
						OwnerName = User.getName();
						OwnerUUID = User.getUniqueId();
					}

					//User exists and args is valid
					if(args[1].matches("[0-9]+") && args[1].length() < 4) {
						if(Integer.parseInt(args[1]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", args[1]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							//Player is Online
							if(User != null) {
								// The target's limit, not the sender's, decides whether the
								// requested number is allowed.
								if(getMaxAmountVault(User) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								} 
							} else { 
								//Player is Offline
								OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(OwnerUUID);
								// The offline overload asks through the sender's world, so moving
								// between worlds can change the result for owners with
								// world-scoped grants.
								if(getMaxAmountVault(offlinePlayer,player) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								}
							}
							//Now is safe to open
							Vault.findPlayer(OwnerUUID, Integer.parseInt(args[1]));
							// A successful open is announced with the owner's resolved name and
							// the typed vault number.
							if(Vault.openInventory(player)) {
								String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} else {
								String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } } else {
								String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } } 

			//Mc V1.8.3
			else if(Main.version.equals("183")) {
				// Selected only for version string 183, with VaultV1_8_3 as the vault type; the
				// handling is the same as in the other branches.
				VaultV1_8_3 Vault = new VaultV1_8_3(Main);	

				//Test 1 arg /pv
				if(args.length == 0) {
					// The no-argument form is a shortcut for the sender's vault 1 and passes
					// through the same limit check as an explicit 1.
					if(getMaxAmountVault(player) >= 1) {
						Vault.findPlayer(player.getUniqueId(), 1);
						if(Vault.openInventory(player)) {
							String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} else {
							String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } else { //Not player max vault amount
							String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } 

				//Test 2 args /pv 2
				if(args.length == 1) {
					// A failed format check here means the single argument is not a vault number,
					// and the sender gets InvalidVault with the raw text.
					if(args[0].matches("[0-9]+") && args[0].length() < 4) {
						if(Integer.parseInt(args[0]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", "0");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							if(getMaxAmountVault(player) >= Integer.parseInt(args[0])) {
								Vault.findPlayer(player.getUniqueId(), Integer.parseInt(args[0]));
								if(Vault.openInventory(player)) {
									String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} else {
									String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } else { //Not player max vault amount
									String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } } else { //Invalid args
									String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} }

				//Test 3 args /pv <player> 2
				if(args.length == 2) {
					// Only a two-argument call reaches this access check; the zero- and
					// one-argument forms never address another player.
					if(!Main.getPermissions().playerHas(player, "kzvault.accessothers") && !args[0].equalsIgnoreCase(player.getName())) {
						String Message = Lang.getLang(Lang.CantAccessOthersVault).replace("%PLAYER%", args[0]);
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						return true;
					}

					//Search for player
					String OwnerName;
					UUID OwnerUUID;
					Player User = Bukkit.getPlayer(args[0]);

					//Player is offline
					if(User == null) {
						// The server's stored records resolve the typed name to a UUID even when
						// that player has never joined, which is why hasPlayedBefore is checked
						// next.
						OfflinePlayer UserOff = Bukkit.getOfflinePlayer(args[0]);
						OwnerName = UserOff.getName();
						OwnerUUID = UserOff.getUniqueId();

						//Doesn't exist (hasn't played before)
						if(!UserOff.hasPlayedBefore()) {
							String Message = Lang.getLang(Lang.NeverPlayed).replace("%PLAYER%", args[0]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
							return true;
						}

						//Player is Online
					}else {
						OwnerName = User.getName();
						OwnerUUID = User.getUniqueId();
					}

					//User exists and args is valid
					if(args[1].matches("[0-9]+") && args[1].length() < 4) {
						if(Integer.parseInt(args[1]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", args[1]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							//Player is Online
							if(User != null) {
								// An online owner with no kzvault.maxvaults grant and no op has a
								// limit of 0, so any request for that owner is refused.
								if(getMaxAmountVault(User) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								} 
							} else { 
								//Player is Offline
								OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(OwnerUUID);
								// The sender's world name is read here, at the time the command
								// runs.
								if(getMaxAmountVault(offlinePlayer,player) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								}
							}
							//Now is safe to open
							Vault.findPlayer(OwnerUUID, Integer.parseInt(args[1]));
							// The vault is opened for the sender, not for the owner, even when the
							// owner is online.
							if(Vault.openInventory(player)) {
								String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} else {
								String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } } else {
								String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } }

			//Mc V1.8.4 / V1.8.7
			else if(Main.version.equals("184") || Main.version.equals("185") || Main.version.equals("186") || Main.version.equals("187")) {
				// Selected for version strings 184, 185, 186 and 187, all handled by
				// VaultV1_8_4__V1_8_7.
				VaultV1_8_4__V1_8_7 Vault = new VaultV1_8_4__V1_8_7(Main);	

				//Test 1 arg /pv
				if(args.length == 0) {
					// The limit check uses the sender's permissions, since this form only opens
					// the sender's own vault.
					if(getMaxAmountVault(player) >= 1) {
						Vault.findPlayer(player.getUniqueId(), 1);
						if(Vault.openInventory(player)) {
							String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} else {
							String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } else { //Not player max vault amount
							String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } 

				//Test 2 args /pv 2
				if(args.length == 1) {
					// Parsing happens only after the digit and length checks pass, so a
					// NumberFormatException can't occur on this path.
					if(args[0].matches("[0-9]+") && args[0].length() < 4) {
						if(Integer.parseInt(args[0]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", "0");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							if(getMaxAmountVault(player) >= Integer.parseInt(args[0])) {
								Vault.findPlayer(player.getUniqueId(), Integer.parseInt(args[0]));
								if(Vault.openInventory(player)) {
									String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} else {
									String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } else { //Not player max vault amount
									String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } } else { //Invalid args
									String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} }

				//Test 3 args /pv <player> 2
				if(args.length == 2) {
					// Typing the sender's own name with the two-argument form is allowed without
					// kzvault.accessothers.
					if(!Main.getPermissions().playerHas(player, "kzvault.accessothers") && !args[0].equalsIgnoreCase(player.getName())) {
						String Message = Lang.getLang(Lang.CantAccessOthersVault).replace("%PLAYER%", args[0]);
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						return true;
					}

					//Search for player
					String OwnerName;
					UUID OwnerUUID;
					Player User = Bukkit.getPlayer(args[0]);

					//Player is offline
					if(User == null) {
						// OwnerName for an offline owner comes from the stored record, and it is
						// what the final confirmation shows.
						OfflinePlayer UserOff = Bukkit.getOfflinePlayer(args[0]);
						OwnerName = UserOff.getName();
						OwnerUUID = UserOff.getUniqueId();

						//Doesn't exist (hasn't played before)
						if(!UserOff.hasPlayedBefore()) {
							String Message = Lang.getLang(Lang.NeverPlayed).replace("%PLAYER%", args[0]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
							return true;
						}

						//Player is Online
					}else {
						OwnerName = User.getName();
						OwnerUUID = User.getUniqueId();
					}

					//User exists and args is valid
					if(args[1].matches("[0-9]+") && args[1].length() < 4) {
						if(Integer.parseInt(args[1]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", args[1]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							//Player is Online
							if(User != null) {
								// The limit is compared as less-than, so a request equal to the
								// owner's limit is allowed: with a limit of 3, vault 3 opens and
								// vault 4 is refused.
								if(getMaxAmountVault(User) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								} 
							} else { 
								//Player is Offline
								OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(OwnerUUID);
								// For an offline op owner the check always passes, because the
								// overload returns 999 before scanning.
								if(getMaxAmountVault(offlinePlayer,player) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								}
							}
							//Now is safe to open
							Vault.findPlayer(OwnerUUID, Integer.parseInt(args[1]));
							// After all checks pass, findPlayer has loaded the owner's vault and
							// openInventory decides between the opening and in-use replies.
							if(Vault.openInventory(player)) {
								String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} else {
								String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } } else {
								String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } }

			//Mc V1.11.x
			else if(Main.version.equals("111") || Main.version.equals("1111") || Main.version.equals("1112")) {
				// Selected for version strings 111, 1111 and 1112, using VaultV1_11; this is the
				// last branch, so any other version string gets no response.
				VaultV1_11 Vault = new VaultV1_11(Main);	

				//Test 1 arg /pv
				if(args.length == 0) {
					// A limit of 0 refuses even the default vault; only a kzvault.maxvaults grant
					// of 1 or more, or op status, lets it through.
					if(getMaxAmountVault(player) >= 1) {
						Vault.findPlayer(player.getUniqueId(), 1);
						if(Vault.openInventory(player)) {
							String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} else {
							String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
							Message = Message.replaceAll("%VAULT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } else { //Not player max vault amount
							String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", "1");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						} } 

				//Test 2 args /pv 2
				if(args.length == 1) {
					// Both halves of the condition are needed: the regex rules out non-digits, and
					// the length cap rules out numbers too large to parse.
					if(args[0].matches("[0-9]+") && args[0].length() < 4) {
						if(Integer.parseInt(args[0]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", "0");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							if(getMaxAmountVault(player) >= Integer.parseInt(args[0])) {
								Vault.findPlayer(player.getUniqueId(), Integer.parseInt(args[0]));
								if(Vault.openInventory(player)) {
									String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} else {
									String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", player.getName());
									Message = Message.replaceAll("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } else { //Not player max vault amount
									String Message = Lang.getLang(Lang.OverMaxVaultCount).replaceAll("%ATTEMPT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} } } else { //Invalid args
									String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[0]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
								} }

				//Test 3 args /pv <player> 2
				if(args.length == 2) {
					// Without kzvault.accessothers, the command stops here with
					// CantAccessOthersVault, sent with the Prefix template.
					if(!Main.getPermissions().playerHas(player, "kzvault.accessothers") && !args[0].equalsIgnoreCase(player.getName())) {
						String Message = Lang.getLang(Lang.CantAccessOthersVault).replace("%PLAYER%", args[0]);
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						return true;
					}

					//Search for player
					String OwnerName;
					UUID OwnerUUID;
					Player User = Bukkit.getPlayer(args[0]);

					//Player is offline
					if(User == null) {
						// The stored record is used only when the name has no online match.
						OfflinePlayer UserOff = Bukkit.getOfflinePlayer(args[0]);
						OwnerName = UserOff.getName();
						OwnerUUID = UserOff.getUniqueId();

						//Doesn't exist (hasn't played before)
						if(!UserOff.hasPlayedBefore()) {
							String Message = Lang.getLang(Lang.NeverPlayed).replace("%PLAYER%", args[0]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
							return true;
						}

						//Player is Online
					}else {
						OwnerName = User.getName();
						OwnerUUID = User.getUniqueId();
					}

					//User exists and args is valid
					if(args[1].matches("[0-9]+") && args[1].length() < 4) {
						if(Integer.parseInt(args[1]) == 0){
							String Message = Lang.getLang(Lang.InvalidVault).replaceAll("%VAULT%", args[1]);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
						}else{
							//Player is Online
							if(User != null) {
								// The online owner's limit is computed by the same overload that
								// checks the sender's own limit.
								if(getMaxAmountVault(User) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								} 
							} else { 
								//Player is Offline
								OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(OwnerUUID);
								// For an owner who is not online, the lookup uses the stored
								// record and the world the sender is in.
								if(getMaxAmountVault(offlinePlayer,player) < Integer.parseInt(args[1])) {
									String Message = Lang.getLang(Lang.HitMaxVaults).replaceAll("%PLAYER%", args[0]).replaceAll("%VAULT%", args[1]);
									player.sendMessage(ChatColor.translateAlternateColorCodes('&',Message));
									return true;
								}
							}
							//Now is safe to open
							Vault.findPlayer(OwnerUUID, Integer.parseInt(args[1]));
							// The confirmation names the resolved owner, and %VAULT% echoes the
							// number as typed.
							if(Vault.openInventory(player)) {
								String Message = Lang.getLang(Lang.OpeningVault).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} else {
								String Message = Lang.getLang(Lang.VaultInUse).replaceAll("%PLAYER%", OwnerName);
								Message = Message.replaceAll("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } } else {
								String Message = Lang.getLang(Lang.InvalidVault).replace("%VAULT%", args[1]);
								player.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getLang(Lang.Prefix)+Message));
							} } }
		}
		// Reached by every path that does not return early, including non-player senders, unknown
		// versions and unhandled argument counts.
		return true;
	}

	//Get vault permission number
	public int getMaxAmountVault(Player player) {
		// Works out an online player's vault limit. Ops get 999 at once; anyone else gets the
		// highest i from 0 to 998 for which kzvault.maxvaults.i is granted, or 0 if none is
		// granted.
		int maxVault = 0;
		// Op status short-circuits the scan, so an op passes every limit check for vault numbers 1
		// to 999.
		if(player.isOp()) {
			return 999;
		} else {
			// The loop runs upward and overwrites maxVault on each grant, so the last grant found
			// is the highest. For example, holding .3 and .10 gives 10, whatever order they were
			// granted in.
			for(int i = 0; i < 999; i++){
				// Each call makes up to 999 permission queries, and one runs on every vault
				// command that needs a limit.
				if(Main.getPermissions().has(player, "kzvault.maxvaults."+i)) { maxVault = i; }
			} } return maxVault;
	}

	//Get offline player max vault
	public int getMaxAmountVault(OfflinePlayer offlinePlayer, Player player) {
		// Works out the limit for an owner who is not online. The rule is the same, highest
		// granted index or 999 for ops, but each permission is asked for the stored player within
		// a named world.
		int maxVault = 0;
		// Op status is read from the stored record, so an op owner gets 999 without a scan.
		if(offlinePlayer.isOp()) {
			return 999;
		} else {
			// The scan covers indexes 0 to 998 in ascending order, and the last grant found is the
			// result; with no grant the result stays 0.
			for(int i = 0; i < 999; i++){
				// The world name comes from the sender's current world, since a stored player has
				// no live location; the sender is used for nothing else here.
				if(Main.getPermissions().playerHas(player.getWorld().getName(), offlinePlayer, "kzvault.maxvaults."+i)) { maxVault = i; }
			} } return maxVault;
	}
}
