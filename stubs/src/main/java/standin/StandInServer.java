// Stand-in server (stubs/): a plain in-memory Minecraft server that loads one plugin, for running and testing it
// here. No physics, explosions, mobs or network.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Holds only one plugin at a time, where Bukkit loads every jar in the plugins folder; players,
 * chat and time move only by the action lines given to run.
 */
public class StandInServer implements Server, PluginManager, ItemFactory {
    private final File root;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInWorld world = new StandInWorld(this, "world");
    private final NameBanList banList = new NameBanList();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final CommandSender console = new Console();
    private JavaPlugin plugin;

    private record RegisteredHandler(Listener listener, Method method, EventHandler annotation) {
    }

    /** A server whose plugins keep their data under root/plugins, printing all it tells anyone to out. */
    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String source = record.getLoggerName() == null ? "" : "[" + record.getLoggerName() + "] ";
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                print("[log] " + source + level + record.getMessage());
                if (record.getThrown() != null) print("[log] " + record.getThrown());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    void print(String line) {
        out.println(line);
    }

    /** Loads the plugin from its jar, or from the class path when jar is null, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File jar) throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        URL descriptionUrl = loader.getResource("plugin.yml");
        if (jar != null) {
            URLClassLoader jarLoader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, loader);
            descriptionUrl = jarLoader.findResource("plugin.yml");
            loader = jarLoader;
        }
        if (descriptionUrl == null) throw new IllegalArgumentException("No plugin.yml in " + (jar != null ? jar : "the class path"));
        Map<String, Object> description;
        try (InputStream in = descriptionUrl.openStream()) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.get("name")));
        logger.info("Enabling " + plugin.getName() + " v" + description.get("version"));
        // onLoad is never called here; Bukkit calls it before onEnable.
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plugin: its onDisable runs, then its tasks and listeners end. */
    public void stop() {
        if (plugin == null) return;
        logger.info("Disabling " + plugin.getName());
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        handlers.clear();
        plugin = null;
    }

    /** Runs one action line, as README lists them. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) return;
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "quit" -> online(words[1]).quit();
                case "op" -> operators.add(words[1].toLowerCase(Locale.ROOT));
                case "give" -> online(words[1]).getInventory().addItem(new ItemStack(material(words[2]),
                        words.length > 3 ? Integer.parseInt(words[3]) : 1));
                case "tp" -> online(words[1]).teleport(new Location(world, Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        words.length > 5 ? Float.parseFloat(words[5]) : 0, words.length > 6 ? Float.parseFloat(words[6]) : 0));
                case "cmd" -> command(words[1].equals("console") ? console : online(words[1]), words[2],
                        Arrays.copyOfRange(words, 3, words.length));
                case "use" -> use(online(words[1]), Integer.parseInt(words[2]));
                case "click" -> online(words[1]).click(Integer.parseInt(words[2]));
                case "chat" -> chat(online(words[1]), String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
                case "die" -> online(words[1]).die();
                case "respawn" -> online(words[1]).respawn();
                case "block" -> setBlock(words);
                case "tick" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) scheduler.tick();
                }
                case "show" -> show(words);
                case "entities" -> print(world.entities.stream().collect(Collectors.groupingBy(
                        entity -> entity.getClass().getInterfaces()[0].getSimpleName(), Collectors.counting()))
                        + " and " + world.getPlayers().size() + " players");
                case "stop" -> stop();
                default -> print("unknown action: " + words[0]);
            }
        } catch (RuntimeException e) {
            print("error: " + e);
        }
    }

    private static Material material(String name) {
        return Material.valueOf(name.toUpperCase(Locale.ROOT));
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null || !player.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** A banned name is refused; a player who comes back finds the state they left in. */
    private void join(String name) {
        BanEntry<?> ban = banList.getBanEntry(name);
        if (ban != null) {
            print("[refused " + name + "] " + ban.getReason());
            return;
        }
        players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StandInPlayer(this, name, world.getSpawnLocation()))
                .join();
    }

    boolean isOperator(String name) {
        return operators.contains(name.toLowerCase(Locale.ROOT));
    }

    private void command(CommandSender sender, String label, String[] args) {
        PluginCommand command = plugin == null ? null : plugin.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, label, args);
        }
    }

    /** The player holds hotbar slot and right-clicks the air. */
    private void use(StandInPlayer player, int slot) {
        callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getInventory().getItem(slot)));
    }

    private void chat(StandInPlayer player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        callEvent(event);
        // The original message is broadcast, so changes a listener makes with setMessage or
        // setFormat are ignored, unlike Bukkit.
        if (!event.isCancelled()) broadcastMessage("<" + player.getName() + "> " + message);
    }

    private void setBlock(String[] words) {
        Block block = world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        block.setType(material(words[4]));
        if (words.length > 5) {
            String[] entry = words[5].split("=", 2);
            block.setMetadata(entry[0], new FixedMetadataValue(plugin, entry[1]));
        }
    }

    private void show(String[] words) {
        if (words.length < 4) {
            StandInPlayer player = players.get(words[1].toLowerCase(Locale.ROOT));
            print(player == null ? words[1] + " has never joined" : player.describe());
            return;
        }
        int x = Integer.parseInt(words[1]);
        int y = Integer.parseInt(words[2]);
        int z = Integer.parseInt(words[3]);
        Block block = world.getBlockAt(x, y, z);
        String vaultType = block.hasMetadata("VaultType") ? " VaultType=" + block.getMetadata("VaultType").get(0).asString() : "";
        print("block " + x + " " + y + " " + z + ": " + block.getType() + vaultType);
    }

    Collection<StandInPlayer> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    /** An online player by exact name, else the one whose name starts with it most closely. */
    @Override
    public Player getPlayer(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return getOnlinePlayers().stream().filter(player -> player.getName().toLowerCase(Locale.ROOT).startsWith(lower))
                .min(Comparator.comparingInt(player -> player.getName().length())).orElse(null);
    }

    /** An online player by the whole name, in any letter case. */
    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        // An unknown id gives null here; Bukkit never returns null and makes an OfflinePlayer for
        // any id.
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BanList<?>> T getBanList(BanList.Type type) {
        // The type is ignored and the name list always returned, where Bukkit keeps a separate
        // list of banned IP addresses.
        return (T) banList;
    }

    @Override
    public int broadcastMessage(String message) {
        print("[all] " + message);
        return getOnlinePlayers().size();
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped and the size is not checked, where Bukkit makes getHolder return
        // the owner and throws unless the size is a multiple of 9 from 9 to 54.
        return new StandInInventory(size, title);
    }

    @Override
    public ItemFactory getItemFactory() {
        return this;
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material == Material.AIR) return null;
        // Only shulker boxes get their own meta; Bukkit gives specific meta types for many other
        // materials, such as books, potions and leather armour.
        return material.name().endsWith("SHULKER_BOX") ? new StandInItemMeta.OfShulkerBox() : new StandInItemMeta();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** Every public @EventHandler method of the listener, kept in priority order. */
    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found here, where Bukkit also registers non-public handler
        // methods declared on the listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new RegisteredHandler(listener, method, annotation));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (RegisteredHandler handler : new ArrayList<>(handlers)) {
            // ignoreCancelled is not read, so a handler still runs for a cancelled event, unlike
            // Bukkit.
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
                        + plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final class Console implements CommandSender {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    }
}
