package me.renvanor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftPlayer;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Runs the plug-in on the stand-in server, in a working folder under target/ that starts without plugins/KZVaults. */
abstract class ServerTest {

    static final Path DATA = Paths.get("plugins", "KZVaults");

    CraftServer server;

    @BeforeEach
    void start() throws Exception {
        // Every test starts on 1.12.1. A test that calls start(version) stops this server first.
        start("1.12.1");
    }

    /** Starts a server of that Minecraft version, loading and enabling the plug-in from its plugin.yml. */
    void start(String version) throws Exception {
        if (server != null) {
            server.stop();
        }
        if (Files.exists(DATA)) {
            try (Stream<Path> files = Files.walk(DATA)) {
                // Reverse order deletes files before their folders, because a folder is deleted
                // only when it is empty.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        server = new CraftServer(version);
        server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** The player types "/" and the line; gives the reply, or null. The server's tasks wait meanwhile. */
    String type(CraftPlayer player, String line) {
        synchronized (server) {
            int before = player.getMessages().size();
            server.dispatchCommand(player, line);
            List<String> messages = player.getMessages();
            // Only the first message the command sends is returned.
            return messages.size() > before ? messages.get(before) : null;
        }
    }

    static String colour(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    static Inventory open(CraftPlayer player) {
        return player.getOpenInventory() == null ? null : player.getOpenInventory().getTopInventory();
    }

    static FileConfiguration stored(CraftPlayer owner) {
        // One file per owner, named by the owner's UUID.
        return YamlConfiguration.loadConfiguration(new File("plugins/KZVaults/StoredVaults", owner.getUniqueId() + ".yml"));
    }
}
