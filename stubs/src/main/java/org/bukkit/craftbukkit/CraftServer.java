/*
 * Stand-in for the Minecraft server (CraftBukkit): an offline-mode server with one world, named by level-name in
 * the working folder's server.properties ("world" without it), its players and ops, the plug-ins' commands and
 * listeners, a scheduler at 20 ticks a second, a console that prints, and Vault's Permission registered as a
 * service. Its own members, below the Server ones, are what its console and
 * the tests do as admins and players.
 */
package org.bukkit.craftbukkit;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class CraftServer implements Server {

    private final String minecraftVersion;
    /** Every player who joined or was named by an admin, by name in lower case. */
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final World world;
    private final PluginManager pluginManager = new SimplePluginManager();
    private final ServicesManager servicesManager = new SimpleServicesManager();
    private final Permission permissions = new Permission();
    /** The plug-ins' commands, by name in lower case. */
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Plugin> plugins = new ArrayList<>();
    private final Timer thread = new Timer("Server thread", true);
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** A server that reports the Minecraft version, such as "1.12.1", and that the Bukkit statics reach from now on. */
    public CraftServer(String minecraftVersion) {
        this.minecraftVersion = minecraftVersion;
        Properties properties = new Properties();
        try (Reader in = new FileReader("server.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // No server.properties: the defaults hold.
        }
        String levelName = properties.getProperty("level-name", "world");
        world = () -> levelName;
        servicesManager.register(Permission.class, permissions);
        Bukkit.setServer(this);
    }

    /** Creates the main class that the loader's plugin.yml names, registers the commands it names, and enables it. */
    public synchronized Plugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml");
            }
            description = new Yaml().load(in);
        }
        Object names = description.get("commands");
        if (names instanceof Map) {
            for (Object name : ((Map<?, ?>) names).keySet()) {
                commands.put(name.toString().toLowerCase(Locale.ROOT), new PluginCommand(name.toString()));
            }
        }
        Plugin plugin = (Plugin) Class.forName(description.get("main").toString(), true, loader).getDeclaredConstructor().newInstance();
        console.sendMessage("[" + description.get("name") + "] Enabling " + description.get("name") + " v" + description.get("version"));
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    /** Disables the plug-ins and drops the tasks that have not run. */
    public synchronized void stop() {
        for (Plugin plugin : plugins) {
            plugin.onDisable();
        }
        plugins.clear();
        thread.cancel();
    }

    public synchronized CraftPlayer join(String name) {
        CraftPlayer player = record(name);
        player.online = true;
        player.playedBefore = true;
        console.sendMessage(player.getName() + " joined the game, UUID " + player.getUniqueId());
        return player;
    }

    /** The player leaves; an inventory they have open is closed first. */
    public synchronized void quit(String name) {
        CraftPlayer player = online(name);
        player.closeInventory();
        player.online = false;
        console.sendMessage(player.getName() + " left the game");
    }

    public synchronized void setOp(String name) {
        record(name).op = true;
    }

    /** Grants the node to the player, online or not, through Vault's Permission. */
    public synchronized void grant(String name, String node) {
        permissions.playerAdd(null, record(name), node);
    }

    /** Takes the node from the player, online or not, through Vault's Permission. */
    public synchronized void revoke(String name, String node) {
        permissions.playerRemove(null, record(name), node);
    }

    /** The online player of that name; IllegalStateException when there is none. */
    public synchronized CraftPlayer online(String name) {
        CraftPlayer player = (CraftPlayer) getPlayer(name);
        if (player == null) {
            throw new IllegalStateException(name + " is not online");
        }
        return player;
    }

    /** Runs the command line, such as "pv 2", as the sender typed it after the '/'. */
    public synchronized boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable e) {
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    private CraftPlayer record(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (!players.containsKey(key)) {
            players.put(key, new CraftPlayer(name));
        }
        return players.get(key);
    }

    @Override
    public synchronized int broadcastMessage(String message) {
        int count = 0;
        for (CraftPlayer player : players.values()) {
            if (player.online) {
                player.sendMessage(message);
                count++;
            }
        }
        console.sendMessage(message);
        return count;
    }

    @Override
    public String getBukkitVersion() {
        return minecraftVersion + "-R0.1-SNAPSHOT";
    }

    @Override
    public String getVersion() {
        return "git-Bukkit-standin (MC: " + minecraftVersion + ")";
    }

    @Override
    public synchronized Player getPlayer(String name) {
        // Only an exact name, in any case, matches. Bukkit falls back to the online player whose
        // name starts with it.
        CraftPlayer player = (CraftPlayer) getOfflinePlayer(name);
        return player.online ? player : null;
    }

    @Override
    public synchronized Player getPlayer(UUID id) {
        CraftPlayer player = (CraftPlayer) getOfflinePlayer(id);
        return player.online ? player : null;
    }

    @Override
    public synchronized OfflinePlayer getOfflinePlayer(String name) {
        CraftPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null ? player : new CraftPlayer(name);
    }

    @Override
    public synchronized OfflinePlayer getOfflinePlayer(UUID id) {
        for (CraftPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return new CraftPlayer(null, id);
    }

    @Override
    public World getWorld(String name) {
        // The match is case-sensitive, unlike Bukkit, which finds a world whatever the case of its
        // name.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public List<World> getWorlds() {
        return Collections.singletonList(world);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is ignored and any size is taken, unlike Bukkit, which throws when the size is
        // not a multiple of 9.
        return new CraftInventory(size, title);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        // A negative delay makes Timer throw, unlike Bukkit's scheduler, which treats it as zero.
        return (plugin, task, delay) -> thread.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (CraftServer.this) {
                    task.run();
                }
            }
        }, delay * 50);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }
}
