/*
 * Manages the language.yml file that holds the plugin's message texts. Each public field holds the
 * key of one message under the "Language" section and is passed to getLang, which reads that
 * message back from the file. setLangDefaults writes every default message once, when the file has
 * no "Language" section.
 */
package me.renvanor.Lang;

import java.io.File;
import java.io.IOException;

import me.renvanor.KZVault;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Lang {


    KZVault Main;
    public Lang(KZVault Main){
        this.Main = Main;
    }

    /*------
      Setup
     ------*/
    public String OpeningVault = "OpeningVault";
    /**
     * Each of these names a key under "Language." and is meant to be passed to getLang.
     */
    public String VaultInUse = "VaultInUse";
    public String InvalidVault = "InvalidVault";
    public String Prefix = "Prefix";    // Prefix for plugin
    public String NeverPlayed = "NeverPlayed";
    public String HitMaxVaults = "HitMaxVaults";
    public String CantAccessOthersVault = "CantAccessOthersVault";
    public String OverMaxVaultCount = "OverMaxVaultCount";

    /**
     * Reloads the file from disk on every call and returns null when the key is missing; the path
     * is relative to the server's working directory.
     */
    public String getLang(String Lang){
        File LanguageFile = new File("plugins/KZVaults/", "language.yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(LanguageFile);

        return Data.getString("Language." + Lang);
    }

    public void setLangDefaults(){
        File LanguageFile = new File("plugins/KZVaults/", "language.yml");
        FileConfiguration Data = YamlConfiguration.loadConfiguration(LanguageFile);


        // Defaults are written only when the whole section is absent, so a file with some keys
        // gets none of the missing ones added.
        if(!(Data.contains("Language"))){
            // The text keeps & color codes and placeholders such as %PLAYER%, %VAULT% and
            // %ATTEMPT% unchanged.
            Data.set("Language.Prefix","&7&lVAULTS &f&o> ");
            Data.set("Language.OpeningVault","&b&oOpening &6&l%PLAYER%&7'&6&ls &b&oVault&7, &6#%VAULT%");
            Data.set("Language.VaultInUse","&c&oSorry &6&l%PLAYER%&7'&6&ls &b&oVault&7, &6#%VAULT% &c&ois Already in Use." );
            Data.set("Language.InvalidVault","&c&oSorry, But &f&l%VAULT% Is &c&nNOT&r &c&oa Valid Vault Number.");
            Data.set("Language.NeverPlayed","&c&oSorry, But &f&l%PLAYER% &c&ohas Never Played Before.");
            Data.set("Language.HitMaxVaults","&c&oSorry, But &f&l%PLAYER% &c&oDoes not have Access to &b&oVault&7, &6#%VAULT%");
            Data.set("Language.CantAccessOthersVault","&c&oSorry, But You Cannot Access &6&l%PLAYER%&7'&6&ls &c&oVault");
            Data.set("Language.OverMaxVaultCount","&c&oSorry, But &b&oVault&7, &6#%ATTEMPT% &c&o Is Over Your Maximum Vault Limit");


            try {
                Data.save(LanguageFile);
            } catch (IOException e) {
                // A failed save is only reported on the console, and the defaults stay unsaved.
                Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',"&c&lSorry, we're not able to save 'Lang.yml's file? Contact Jordan?"));
            }

        }


    }



}
