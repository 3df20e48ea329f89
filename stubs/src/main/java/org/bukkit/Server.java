// Stand-in for a Bukkit server, written for this plug-in: it loads one plug-in jar, fires the events
// that console lines describe, and prints what players are sent, kicks, bans and log lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import standin.WebReplacement;

public class Server implements BukkitScheduler {
    final PluginManager pluginManager = new PluginManager();
    final Map<BanList.Type, BanList> banLists = new EnumMap<>(Map.of(BanList.Type.NAME, new BanList(), BanList.Type.IP, new BanList()));
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, Integer> addresses = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final Thread serverThread = Thread.currentThread();
    private final CommandSender console = new CommandSender("CONSOLE");
    private final World world = new World("world");
    private final File folder;
    private final PrintStream out;
    private JavaPlugin plugin;

    /** The server runs in the folder given, on the thread that makes it. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                server.print("Error: " + e);
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    public void load(ClassLoader loader) throws Exception {
        WebReplacement.start();
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        print("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.setEnabled(true);
        runTasks();
    }

    public void stop() {
        // Disables the plug-in and stops the pool from taking new work without waiting for tasks
        // already running; a real shutdown would also kick online players.
        plugin.setEnabled(false);
        async.shutdown();
        print("Server stopped");
    }

    /** One console line, as README lists them. */
    public void handle(String line) throws Exception {
        String[] words = line.trim().split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        Player player = words.length > 1 ? online.get(words[1]) : null;
        if (player == null && List.of("chat", "cmd", "sign", "book", "anvil").contains(words[0])) {
            print("No player online by that name");
            return;
        }
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 ? rest : words[1]);
            case "op" -> ops.add(words[1]);
            case "chat" -> {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, rest);
                async.submit(() -> call(event)).get();
                if (!event.isCancelled()) {
                    print("<" + player.getName() + "> " + event.getMessage());
                }
            }
            case "cmd" -> {
                if (!call(new PlayerCommandPreprocessEvent(player, rest)).isCancelled()) {
                    dispatch(player, rest.substring(1));
                }
            }
            case "sign" -> {
                SignChangeEvent event = call(new SignChangeEvent(player, Arrays.copyOf((rest + "|||").split("\\|", -1), 4)));
                if (!event.isCancelled()) {
                    print("Sign placed by " + player.getName() + ": " + Arrays.toString(event.getLines()));
                }
            }
            case "book" -> {
                List<String> parts = new ArrayList<>(Arrays.asList(rest.split("\\|", -1)));
                PlayerEditBookEvent event = call(new PlayerEditBookEvent(player, new BookMeta(parts.remove(0), parts)));
                if (!event.isCancelled()) {
                    BookMeta book = event.getNewBookMeta();
                    print("Book saved by " + player.getName() + ": title=" + book.getTitle() + ", pages=" + book.getPages());
                }
            }
            case "anvil" -> {
                PrepareAnvilEvent event = call(new PrepareAnvilEvent(new InventoryView(player), new ItemStack(new ItemMeta(rest))));
                print("Anvil result slot: " + (event.getResult() == null ? "empty" : event.getResult().getItemMeta().getDisplayName()));
            }
            default -> {
                if (!call(new ServerCommandEvent(console, line)).isCancelled()) {
                    dispatch(console, line);
                }
            }
        }
        runTasks();
    }

    private void join(String name, String displayName) {
        String ip = "127.0.0." + addresses.computeIfAbsent(name, key -> addresses.size() + 1);
        if (banLists.get(BanList.Type.NAME).isBanned(name) || banLists.get(BanList.Type.IP).isBanned(ip)) {
            print(name + " (" + ip + ") can't join: banned");
            return;
        }
        // Every player appears at 8.5, 64, -3.5 in the one world, not at a position of its own.
        Player player = new Player(name, displayName, new Location(world, 8.5, 64, -3.5), new InetSocketAddress(ip, 25565));
        online.put(name, player);
        print(name + " joined the game");
        call(new PlayerJoinEvent(player));
    }

    private <T extends Event> T call(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    /** Runs a command line (no slash) as the sender: the plug-in's commands, and say. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // Only the plug-in's plugin.yml commands and say are known; a real server also has its
        // built-in commands and aliases.
        if (plugin.getDescription().getCommands().containsKey(label)) {
            plugin.onCommand(sender, new Command(label), label, args);
        } else if (label.equals("say")) {
            print("[" + sender.getName() + "] " + String.join(" ", args));
        } else {
            sender.sendMessage("Unknown command: " + label);
        }
    }

    private void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    /** Prints one line of the server's output, colour codes left out. */
    public void print(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
    }

    /** A server refuses to kick or ban off its own thread. */
    void requireServerThread(String action) {
        if (Thread.currentThread() != serverThread) {
            throw new IllegalStateException("Asynchronous " + action + "!");
        }
    }

    /**
     * Only drops the player from the online map and prints the reason; no quit event follows, as
     * it would in Bukkit.
     */
    public void kick(Player player, String reason) {
        requireServerThread("player kick");
        online.remove(player.getName());
        print(player.getName() + " was kicked: " + reason);
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return online.values();
    }

    /**
     * Queued tasks run only when load or handle drains the queue at its end, in order on the
     * calling thread, not on the next server tick.
     */
    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        tasks.add(task);
        return new BukkitTask() { };
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable task) {
        async.execute(task);
        return new BukkitTask() { };
    }
}
