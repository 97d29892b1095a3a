/*
 * Stand-in for the Minecraft server: its start and its console. It loads each plug-in jar in plugins/ of the
 * working folder, then reads console lines until "stop" or the end of input. The Minecraft version that it
 * reports is the setting minecraft.version (java -Dminecraft.version=1.8.3 ...), 1.12.1 by default.
 */
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

/**
 * Unlike the real server's Main, which starts the game from command-line options, this reads
 * console verbs such as put and brew that act on players and their open inventories directly.
 */
public final class Main {

    private static final String USAGE = "Usage: join <name> | quit <name> | op <name> | perm <name> <node> | unperm <name> <node>"
            + " | cmd <name> <command> [args...] | put <name> <slot> <MATERIAL> [amount] | rename <name> <slot> <text...>"
            + " | brew <name> <slot> <POTION_TYPE> | show <name> | close <name> | stop";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        CraftServer server = new CraftServer(System.getProperty("minecraft.version", "1.12.1"));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            // Each jar is enabled as soon as it loads; the real server loads every plug-in,
            // calling onLoad, before enabling any.
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Main.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            synchronized (server) {
                try {
                    run(server, line.trim().split(" +"));
                } catch (IllegalStateException e) {
                    System.out.println(e.getMessage());
                } catch (RuntimeException e) {
                    System.out.println(USAGE);
                }
            }
        }
        server.stop();
    }

    private static void run(CraftServer server, String[] words) {
        switch (words[0]) {
            case "join":
                server.join(words[1]);
                break;
            case "quit":
                server.quit(words[1]);
                break;
            case "op":
                server.setOp(words[1]);
                break;
            case "perm":
                server.grant(words[1], words[2]);
                break;
            case "unperm":
                server.revoke(words[1], words[2]);
                break;
            case "cmd":
                if (words.length < 3) {
                    throw new IllegalArgumentException("cmd");
                }
                server.dispatchCommand(server.online(words[1]), String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
                break;
            case "put":
                view(server, words[1]).getTopInventory().setItem(Integer.parseInt(words[2]),
                        new ItemStack(Material.valueOf(words[3].toUpperCase(Locale.ROOT)), words.length > 4 ? Integer.parseInt(words[4]) : 1));
                break;
            case "rename":
            case "brew":
                Inventory inventory = view(server, words[1]).getTopInventory();
                int slot = Integer.parseInt(words[2]);
                ItemStack item = inventory.getContents()[slot];
                CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
                if (words[0].equals("rename")) {
                    meta.setDisplayName(String.join(" ", Arrays.copyOfRange(words, 3, words.length)));
                } else {
                    meta.setBasePotionData(new PotionData(PotionType.valueOf(words[3].toUpperCase(Locale.ROOT)), false, false));
                }
                item.setItemMeta(meta);
                inventory.setItem(slot, item);
                break;
            case "show":
                show(view(server, words[1]));
                break;
            case "close":
                server.online(words[1]).closeInventory();
                break;
            default:
                throw new IllegalArgumentException(words[0]);
        }
    }

    private static InventoryView view(CraftServer server, String name) {
        InventoryView view = server.online(name).getOpenInventory();
        if (view == null) {
            throw new IllegalStateException(name + " has no inventory open");
        }
        return view;
    }

    /** Prints the title, then each non-empty slot with all its data. */
    private static void show(InventoryView view) {
        ItemStack[] items = view.getTopInventory().getContents();
        System.out.println(view.getPlayer().getName() + " has open: " + view.getTopInventory().getName() + " (" + items.length + " slots)");
        for (int slot = 0; slot < items.length; slot++) {
            ItemStack item = items[slot];
            if (item == null) {
                continue;
            }
            CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
            StringBuilder effects = new StringBuilder();
            for (PotionEffect effect : meta.getCustomEffects()) {
                effects.append(' ').append(effect.getType().getName()).append(" amplifier ").append(effect.getAmplifier())
                        .append(" duration ").append(effect.getDuration());
            }
            if (effects.length() == 0) {
                effects.append(" none");
            }
            System.out.println("  slot " + slot + ": " + item.getType() + " x" + item.getAmount() + ", durability " + item.getDurability()
                    + ", name " + meta.getDisplayName() + ", lore " + meta.getLore() + ", enchants" + names(meta.getEnchants())
                    + ", stored enchants" + names(meta.getStoredEnchants()) + ", effects" + effects
                    + (item.getType() == Material.POTION ? ", base " + meta.getBasePotionData().getType() : "")
                    + (item.getType().name().startsWith("LEATHER_") ? ", colour " + meta.getColor().getRed() + "," + meta.getColor().getGreen()
                    + "," + meta.getColor().getBlue() : "") + ", tag holds ench: " + (meta.getEnchantList() != null));
        }
    }

    private static String names(Map<Enchantment, Integer> enchants) {
        StringBuilder names = new StringBuilder();
        for (Map.Entry<Enchantment, Integer> enchant : enchants.entrySet()) {
            names.append(' ').append(enchant.getKey().getName()).append(' ').append(enchant.getValue());
        }
        return names.length() == 0 ? " none" : names.toString();
    }
}
