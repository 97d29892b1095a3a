/*
 * Plugin entry point that registers the PV command and the close listener, loads the permission
 * provider, writes default language text and records the server's Minecraft version. The version
 * string and Paper flag are public fields that the close listener reads to pick a vault class. One
 * second after enabling, the detected versions are broadcast to chat.
 */
package me.renvanor;

import me.renvanor.Commands.PlayerVault;
import me.renvanor.Events.VaultInteractionHandler;
import me.renvanor.Lang.Lang;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class KZVault extends JavaPlugin {

    /**
     * Set in onEnable, so getPlugin returns null before the plugin is enabled.
     */
    private Plugin Plugin;

    /*---------------
      Main Instances
     ---------------*/
    private static Permission perms = null;
    /**
     * Built during field initialisation, before onEnable runs.
     */
    private Lang Lang = new Lang(this);

    /*---------------
      Boolean Options
     ---------------*/
    public boolean isPaperSpigot = false;
    /**
     * Stays empty until runVersionTest runs; the close listener then matches vault classes against
     * it.
     */
    public String version = "";

    public void onEnable(){
        Plugin = this;
        setCommands();
        setListeners();
        setupPermissions();
        Lang.setLangDefaults();

        runVersionTest();

        // 20 ticks is one second at the normal tick rate.
        new BukkitRunnable() {
            @Override
            public void run() {

                Bukkit.broadcastMessage(ChatColor.RED+""+ChatColor.BOLD + Bukkit.getBukkitVersion());
                Bukkit.broadcastMessage(ChatColor.RED+""+ChatColor.BOLD + Bukkit.getVersion());

                Bukkit.broadcastMessage("");
                Bukkit.broadcastMessage("");

                Bukkit.broadcastMessage(ChatColor.RED+""+ChatColor.BOLD + "Paper Spigot? -- " + isPaperSpigot);

                Bukkit.broadcastMessage(ChatColor.RED+""+ChatColor.BOLD + "Version -- " + version);



            }
        }.runTaskLater(this,20L);
    }

    public Plugin getPlugin(){
        return Plugin;
    }
    public void onDisable(){

    }

    private void setCommands(){
        // getCommand returns null unless PV is declared in the plugin descriptor, which would make
        // this line throw.
        getCommand("PV").setExecutor(new PlayerVault(this));
    }

    private void setListeners(){
        getServer().getPluginManager().registerEvents(new VaultInteractionHandler(this),this);
    }

    /**
     * Leaves perms null when no Vault permission provider is registered, so getPermissions can
     * return null.
     */
    private boolean setupPermissions()
    {
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp == null) {
            return false;
        }
        perms = rsp.getProvider();
        return perms != null;
    }

    public static Permission getPermissions() {
        return perms;
    }

    public void runVersionTest() {
        // A server string such as "... (MC: 1.12.2)" becomes "1.12.2)", then "1.12.2", then
        // "1122"; a string without "(MC: " makes split[1] throw.
        String rawVersion = Bukkit.getVersion();
        String[] split = rawVersion.split("\\(MC: ");
        String version = split[1].replaceAll("\\)","");
        String converted = version.replaceAll("\\.", "");
        Integer vers = Integer.parseInt(converted);

        this.version = vers + "";

        if(rawVersion.contains("Paper")) isPaperSpigot = true;

    }
}
