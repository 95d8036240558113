// Stand-in for the Paper server: its console, the start. Reads lines from standard input and runs each
// on the server thread, which ticks 20 times a second.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {

    private static final String HELP = """
            Lines: a console command (xplots field list), or
              join <player> [op] | quit <player> | as <player> <command line>
              complete <player|console> <partial command line>
              perm <player> <node> true|false | give <player> <material> [amount] [item name]
              hold <player> <slot> | tp <player> <world> <x> <y> <z> [yaw] | sneak <player> on|off
              inventory <player> | click <player> left|right <x> <y> <z> [face]
              break <player> <x> <y> <z> | place <player> <x> <y> <z> <block data>
              explode <world> <x> <y> <z> <radius> | slot <player> <n>
              block <world> <x> <y> <z> | set <world> <x> <y> <z> <block data>
              chunk load|unload <world> <cx> <cz> | particles <player>
              money <player> [amount] | papi <player> <text> | regions <world>
              wait <seconds> | stop""";

    private final StandInServer server;

    public Console(StandInServer server) {
        this.server = server;
    }

    /**
     * {@code standin.Console [--folder run] [--vault] [--worldguard] [--placeholderapi]}: starts a server
     * in the folder with the plugin jars in its plugins/, then runs standard input a line at a time.
     */
    public static void main(String[] args) throws Exception {
        Path folder = Path.of("run");
        List<String> flags = List.of(args);
        int at = flags.indexOf("--folder");
        if (at >= 0) {
            folder = Path.of(flags.get(at + 1));
        }
        Files.createDirectories(folder.resolve("plugins"));
        StandInServer server = new StandInServer(folder, System.out, flags.contains("--vault"),
                flags.contains("--worldguard"), flags.contains("--placeholderapi"));
        Console console = new Console(server);

        BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
        Thread thread = new Thread(() -> {
            long next = System.nanoTime();
            while (true) {
                // One line a tick, so what a line schedules runs before the next line.
                Runnable job = jobs.poll();
                // Paper runs every console line queued by the time of a tick, where this loop
                // takes one a tick.
                if (job != null) {
                    job.run();
                }
                server.tick();
                next += TimeUnit.MILLISECONDS.toNanos(50);
                long sleep = next - System.nanoTime();
                if (sleep > 0) {
                    try {
                        TimeUnit.NANOSECONDS.sleep(sleep);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "Server thread");
        thread.setDaemon(true);
        thread.start();

        onServerThread(jobs, () -> {
            server.start();
            return null;
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            String[] words = line.strip().split("\\s+");
            if (words[0].equals("wait") && words.length == 2 && words[1].matches("\\d+(\\.\\d+)?")) {
                // Waits in real time while the server ticks on.
                System.out.println("> " + line.strip());
                Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                continue;
            }
            String command = line;
            onServerThread(jobs, () -> console.run(command));
        }
        // Stopping disables the plugins, so queued database writes finish.
        onServerThread(jobs, () -> {
            server.stop();
            return null;
        });
        System.exit(0);
    }

    /** Runs the job on the server thread and waits for it; what it throws is printed. */
    private static void onServerThread(BlockingQueue<Runnable> jobs, Callable<?> job)
            throws InterruptedException {
        FutureTask<?> task = new FutureTask<>(job);
        jobs.add(task);
        try {
            task.get();
        } catch (ExecutionException e) {
            e.getCause().printStackTrace(System.out);
        }
    }

    /**
     * Runs one console line on this thread (the server thread), printing to the server's stream.
     * {@code wait <seconds>} here ticks the server that many seconds at once.
     *
     * @return false for a line it didn't know, after printing the help
     */
    public boolean run(String line) {
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) {
            return true;
        }
        server.out().println("> " + line);
        String[] a = line.strip().split("\\s+");
        try {
            switch (a[0]) {
                case "join" -> join(a[1], a.length > 2 && a[2].equals("op"));
                case "quit" -> quit(player(a[1]));
                case "as" -> server.dispatch(player(a[1]), line.split("\\s+", 3)[2]);
                case "complete" -> complete(a[1], line.split(" ", 3)[2]);
                case "perm" -> {
                    player(a[1]).addAttachment(null, a[2], Boolean.parseBoolean(a[3]));
                    say(a[1] + ": " + a[2] + " = " + Boolean.parseBoolean(a[3]));
                }
                case "give" -> give(player(a[1]), a, line);
                case "hold" -> {
                    StandInPlayer player = player(a[1]);
                    player.getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
                    ItemStack held = held(player);
                    say(a[1] + " holds " + (held == null ? "nothing" : StandInPlayer.describe(held)));
                }
                case "tp" -> player(a[1]).teleport(new Location(world(a[2]), Integer.parseInt(a[3]) + 0.5,
                        Integer.parseInt(a[4]), Integer.parseInt(a[5]) + 0.5,
                        a.length > 6 ? Float.parseFloat(a[6]) : 0, 0));
                case "sneak" -> {
                    player(a[1]).setSneaking(a[2].equals("on"));
                    say(a[1] + (a[2].equals("on") ? " sneaks" : " stands"));
                }
                case "inventory" -> {
                    StandInPlayer player = player(a[1]);
                    say("[" + a[1] + "] (inventory) holding slot " + player.getInventory().getHeldItemSlot());
                    player.printSlots(player.getInventory());
                }
                case "click" -> click(player(a[1]), a);
                case "break" -> {
                    StandInPlayer player = player(a[1]);
                    Block block = block(player.getWorld().getName(), a, 2);
                    if (!cancelled(new BlockBreakEvent(block, player), "break")) {
                        // An uncancelled break here only sets air, where Paper, in survival mode,
                        // would also drop the block's items and wear the held tool.
                        block.setType(Material.AIR);
                        say("broken");
                    }
                }
                case "place" -> {
                    StandInPlayer player = player(a[1]);
                    Block block = block(player.getWorld().getName(), a, 2);
                    // Paper fires BlockPlaceEvent after the block is already in the world and
                    // undoes it when cancelled; here the event comes first, and the hand keeps its
                    // item even in survival.
                    if (!cancelled(new BlockPlaceEvent(block, player), "place")) {
                        block.setBlockData(StandInBlockData.parse(a[5]));
                        say("placed " + block.getBlockData().getAsString());
                    }
                }
                case "explode" -> say("the explosion destroyed " + world(a[1]).explode(Integer.parseInt(a[2]) + 0.5,
                        Integer.parseInt(a[3]) + 0.5, Integer.parseInt(a[4]) + 0.5, Double.parseDouble(a[5])) + " blocks");
                case "slot" -> slot(player(a[1]), Integer.parseInt(a[2]));
                case "block" -> say(world(a[1]).describe(Integer.parseInt(a[2]), Integer.parseInt(a[3]),
                        Integer.parseInt(a[4])));
                case "set" -> say("set " + world(a[1]).set(Integer.parseInt(a[2]), Integer.parseInt(a[3]),
                        Integer.parseInt(a[4]), a[5]).getAsString());
                case "chunk" -> chunk(a);
                case "particles" -> say(a[1] + " has been shown " + player(a[1]).particles() + " particles");
                case "money" -> money(a);
                case "papi" -> say(!server.getPluginManager().isPluginEnabled("PlaceholderAPI")
                        ? "PlaceholderAPI isn't here (start with --placeholderapi)"
                        : server.placeholders(known(a[1]), line.split("\\s+", 3)[2]));
                case "regions" -> regions(a[1]);
                case "wait" -> server.tick((int) (Double.parseDouble(a[1]) * 20));
                default -> {
                    // Paper answers an unknown command with its own message; this prints the help
                    // and returns false instead.
                    if (server.getCommandMap().getCommand(a[0].startsWith("/") ? a[0].substring(1) : a[0]) == null) {
                        say(HELP);
                        return false;
                    }
                    server.dispatch(server.getConsoleSender(), line.strip());
                }
            }
        } catch (Problem problem) {
            say(problem.getMessage());
        } catch (IndexOutOfBoundsException | IllegalArgumentException bad) {
            // A missing word, a bad number or material: the help shows the line's form.
            say("Can't read that line (" + bad.getMessage() + ").\n" + HELP);
            return false;
        }
        return true;
    }

    /** A line that can't be done, and why. */
    private static final class Problem extends RuntimeException {
        Problem(String message) {
            super(message);
        }
    }

    private void say(String text) {
        server.out().println(text);
    }

    private StandInPlayer player(String name) {
        if (server.player(name) instanceof StandInPlayer player) {
            return player;
        }
        throw new Problem(name + " isn't online");
    }

    /** Someone who has joined before, or the id a player of that name would have. */
    private OfflinePlayer known(String name) {
        OfflinePlayer player = server.getOfflinePlayerIfCached(name);
        return player != null ? player : server.getOfflinePlayer(StandInServer.offlineId(name));
    }

    private StandInWorld world(String name) {
        if (server.getWorld(name) instanceof StandInWorld world) {
            return world;
        }
        throw new Problem("No world " + name);
    }

    private Block block(String world, String[] a, int from) {
        return world(world).getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]),
                Integer.parseInt(a[from + 2]));
    }

    private static ItemStack held(StandInPlayer player) {
        return player.getInventory().getItem(player.getInventory().getHeldItemSlot());
    }

    /** Fires the event; says so and returns true when a listener cancelled it. */
    private <E extends Event & Cancellable> boolean cancelled(E event, String what) {
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            say(what + " cancelled");
        }
        return event.isCancelled();
    }

    private void join(String name, boolean op) {
        if (server.player(name) != null) {
            throw new Problem(name + " is online already");
        }
        StandInWorld world = world("world");
        Location spawn = new Location(world, 0.5, StandInWorld.FLOOR + 1, 0.5);
        StandInPlayer player = new StandInPlayer(server, name, spawn, op);
        server.addOnline(player);
        world.loadAround(spawn);
        // On Paper the join message belongs to PlayerJoinEvent, is shown after its handlers run
        // and can be changed by them; here it is fixed text printed before the event.
        say(name + " joined the game" + (op ? " (op)" : ""));
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    private void quit(StandInPlayer player) {
        server.getPluginManager().callEvent(new PlayerQuitEvent(player));
        server.removeOnline(player);
        player.remove();
        // Paper likewise takes the quit message from PlayerQuitEvent, which handlers may change;
        // this line never changes.
        say(player.getName() + " left the game");
    }

    private void complete(String who, String partial) {
        CommandSender sender = who.equals("console") ? server.getConsoleSender() : player(who);
        List<String> offers = server.complete(sender, partial);
        say("(completions) " + (offers.isEmpty() ? "none" : String.join(" ", offers)));
    }

    private void give(StandInPlayer player, String[] a, String line) {
        Material material = Material.matchMaterial(a[2]);
        if (material == null || !material.isItem()) {
            throw new Problem("No item " + a[2]);
        }
        ItemStack item = new ItemStack(material, a.length > 3 ? Integer.parseInt(a[3]) : 1);
        if (a.length > 4) {
            ItemMeta meta = item.getItemMeta();
            meta.displayName(Component.text(line.strip().split("\\s+", 5)[4]));
            item.setItemMeta(meta);
        }
        player.getInventory().addItem(item).values().forEach(
                left -> player.getWorld().dropItem(player.getLocation(), left));
        say("gave " + player.getName() + " " + StandInPlayer.describe(item));
    }

    private void click(StandInPlayer player, String[] a) {
        Block block = block(player.getWorld().getName(), a, 3);
        BlockFace face = a.length > 6 ? BlockFace.valueOf(a[6].toUpperCase(Locale.ROOT)) : BlockFace.UP;
        Action action = switch (a[2]) {
            case "left" -> Action.LEFT_CLICK_BLOCK;
            case "right" -> Action.RIGHT_CLICK_BLOCK;
            default -> throw new IllegalArgumentException("left or right");
        };
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, held(player), block, face,
                EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        // Paper goes on to use the block and the item as these results allow; this console only
        // prints them.
        say("click: block " + event.useInteractedBlock().name().toLowerCase(Locale.ROOT)
                + ", item " + event.useItemInHand().name().toLowerCase(Locale.ROOT));
    }

    /** A left click on a slot of the open menu; an uncancelled click takes the item out. */
    private void slot(StandInPlayer player, int slot) {
        Inventory menu = player.menu();
        if (menu == null || slot >= menu.getSize()) {
            throw new Problem(player.getName() + " has no menu open with a slot " + slot);
        }
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), slot);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && menu.getItem(slot) != null) {
            say("[" + player.getName() + "] (took) " + StandInPlayer.describe(menu.getItem(slot)));
            // On Paper the taken stack goes onto the cursor; here it simply leaves the menu.
            menu.setItem(slot, null);
        }
    }

    private void chunk(String[] a) {
        StandInWorld world = world(a[2]);
        int x = Integer.parseInt(a[3]);
        int z = Integer.parseInt(a[4]);
        boolean changed = switch (a[1]) {
            case "load" -> world.loadChunk(x, z);
            case "unload" -> world.unloadChunk(x, z);
            default -> throw new IllegalArgumentException("load or unload");
        };
        say("chunk " + x + " " + z + (changed ? " " + a[1] + "ed" : " was " + a[1] + "ed already"));
    }

    private void money(String[] a) {
        StandInEconomy economy = server.economy();
        if (economy == null) {
            throw new Problem("Vault isn't here (start with --vault)");
        }
        OfflinePlayer player = known(a[1]);
        if (a.length > 2) {
            economy.setBalance(player, Double.parseDouble(a[2]));
        }
        say(a[1] + " has " + economy.format(economy.getBalance(player)));
    }

    private void regions(String world) {
        if (!server.getPluginManager().isPluginEnabled("WorldGuard")) {
            throw new Problem("WorldGuard isn't here (start with --worldguard)");
        }
        List<String> regions = server.regions(world(world).getName());
        say(regions.isEmpty() ? "no regions in " + world : String.join("\n", regions));
    }
}
