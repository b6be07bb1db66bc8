// Stand-in (stubs/): a plain server that hosts the plug-in as a Minecraft server would; not part of the plug-in.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the jars of plugins/ (or a plug-in from the class path), holds the stand-in Vault and PlaceholderAPI,
 * fires events, keeps players and reads console lines. Everything it shows goes through out(), kept in printed.
 */
public final class StandInServer implements Server, PluginManager, ServicesManager {
    private static final Logger LOGGER = Logger.getLogger("Minecraft");

    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    public final StandInScheduler scheduler = new StandInScheduler();
    public final VaultPlugin vault;
    private final File pluginsFolder;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Map<?, ?>> permissions = new HashMap<>();
    private final List<Registration> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new ConcurrentHashMap<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private volatile boolean running = true;

    private record Registration(Plugin plugin, Listener listener, Method method) {
    }

    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out("[to CONSOLE] " + message);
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
    };

    final World world = new World() {
        @Override
        public String getName() {
            return "world";
        }

        @Override
        public Item dropItemNaturally(Location location, ItemStack item) {
            out("[drop at " + location + "] " + describe(item));
            return new Item() {
            };
        }
    };

    /**
     * A server in folder; without economy, Vault registers none. bStats's own config starts with sending off,
     * as this machine reaches no network beyond loopback.
     */
    public StandInServer(File folder, boolean economy) {
        Bukkit.setServer(this);
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord log) {
                String name = log.getLoggerName() == null || log.getLoggerName().equals("Minecraft") ? "" : "[" + log.getLoggerName() + "] ";
                out("[" + log.getLevel() + "] " + name + log.getMessage() + (log.getThrown() == null ? "" : " " + log.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        pluginsFolder = new File(folder, "plugins");
        File bStats = new File(pluginsFolder, "bStats/config.yml");
        try {
            if (!bStats.exists()) {
                Files.createDirectories(bStats.getParentFile().toPath());
                Files.writeString(bStats.toPath(), "enabled: false\n");
            }
        } catch (IOException exception) {
            LOGGER.warning("Could not write " + bStats + ": " + exception);
        }
        vault = new VaultPlugin(economy);
        ClassLoader loader = StandInServer.class.getClassLoader();
        add(vault, new PluginDescriptionFile("Vault", "1.7.3-standin", VaultPlugin.class.getName()), loader);
        add(new JavaPlugin() {
        }, new PluginDescriptionFile("PlaceholderAPI", "2.11.6-standin", PlaceholderAPI.class.getName()), loader);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), !List.of(args).contains("--no-economy"));
        server.loadPlugins();
        server.enablePlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The console closed: the server stops.
            }
            lines.add("stop");
        }, "StandIn-Console");
        reader.setDaemon(true);
        reader.start();
        LOGGER.info("Done. Type a command, or stop.");
        while (server.running) {
            long start = System.currentTimeMillis();
            for (String line; server.running && (line = lines.poll()) != null; ) {
                server.console(line);
            }
            server.scheduler.tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
        System.exit(0);
    }

    private void add(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
        plugins.put(description.getName(), plugin);
    }

    /** Every jar of plugins/, each in its own class loader. */
    public void loadPlugins() throws IOException {
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            URL description = loader.findResource("plugin.yml");
            if (description == null) {
                LOGGER.severe("Could not load " + jar + ": no plugin.yml");
            } else {
                loadPlugin(loader, description);
            }
        }
    }

    /** Reads plugin.yml, honours depend, creates the main class and wires its commands and permissions. */
    public void loadPlugin(ClassLoader loader, URL description) {
        try (InputStream in = description.openStream()) {
            Map<?, ?> yml = new Yaml().load(in);
            String name = String.valueOf(yml.get("name"));
            // Only plug-ins already loaded count here, so a jar listed before its dependency
            // fails; a Bukkit server orders plug-ins by depend and softdepend first, and
            // softdepend and loadbefore are not read here.
            for (Object dependency : list(yml.get("depend"))) {
                if (!plugins.containsKey(String.valueOf(dependency))) {
                    LOGGER.severe("Could not load '" + name + "': unknown dependency " + dependency);
                    return;
                }
            }
            String main = String.valueOf(yml.get("main"));
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
            add(plugin, new PluginDescriptionFile(name, String.valueOf(yml.get("version")), main), loader);
            map(yml.get("commands")).forEach((label, spec) -> {
                PluginCommand command = new PluginCommand(String.valueOf(label), plugin);
                if (map(spec).get("usage") != null) {
                    command.setUsage(String.valueOf(map(spec).get("usage")));
                }
                // Labels are stored lower-cased without the plugin:label form, and a later plug-in
                // with the same label or alias replaces an earlier one; Bukkit keeps the first and
                // still registers the prefixed name.
                commands.put(command.getName().toLowerCase(Locale.ROOT), command);
                list(map(spec).get("aliases")).forEach(alias -> commands.put(String.valueOf(alias).toLowerCase(Locale.ROOT), command));
            });
            map(yml.get("permissions")).forEach((permission, spec) -> permissions.put(String.valueOf(permission), map(spec)));
        } catch (IOException | ReflectiveOperationException | RuntimeException exception) {
            LOGGER.log(Level.SEVERE, "Could not load " + description, exception);
        }
    }

    private static Map<?, ?> map(Object value) {
        return value instanceof Map<?, ?> map ? map : Map.of();
    }

    private static List<?> list(Object value) {
        return value instanceof List<?> list ? list : value == null ? List.of() : List.of(value);
    }

    /** Enables the loaded plug-ins in load order; one that throws is disabled again, as a server does. */
    public void enablePlugins() {
        for (JavaPlugin plugin : new ArrayList<>(plugins.values())) {
            if (!plugin.isEnabled()) {
                LOGGER.info("[" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
                try {
                    plugin.setEnabled(true);
                } catch (Throwable thrown) {
                    LOGGER.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), thrown);
                    disablePlugin(plugin);
                }
            }
        }
    }

    /** Disables every plug-in, last loaded first. */
    public void stop() {
        LOGGER.info("Stopping the server");
        List<JavaPlugin> loaded = new ArrayList<>(plugins.values());
        Collections.reverse(loaded);
        loaded.forEach(this::disablePlugin);
        running = false;
    }

    boolean permissionDefault(String permission, boolean op) {
        Map<?, ?> spec = permissions.get(permission);
        String value = spec == null ? "op" : String.valueOf(spec.get("default")).toLowerCase(Locale.ROOT);
        return switch (value) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    /**
     * Only the child names are read: Bukkit sets a child listed as false to the opposite of its
     * parent, while this gives every child the parent's value.
     */
    List<String> permissionChildren(String permission) {
        return map(map(permissions.get(permission)).get("children")).keySet().stream().map(String::valueOf).toList();
    }

    /** A player joins: "op" makes an operator, "-node" takes a permission away, any other word gives one. */
    public StandInPlayer join(String name, String... given) {
        StandInPlayer player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StandInPlayer(this, name));
        for (String permission : given) {
            if (permission.equalsIgnoreCase("op")) {
                player.setOp(true);
            } else {
                player.setPermission(permission.replaceFirst("^-", ""), !permission.startsWith("-"));
            }
        }
        out(name + " joined the game");
        callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        return player;
    }

    public StandInPlayer player(String name) {
        return Objects.requireNonNull(players.get(name.toLowerCase(Locale.ROOT)), "no player " + name);
    }

    /** Runs a command line as the sender types it, without the slash. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // A found command whose execute returns false also gets the unknown-command reply here;
        // Bukkit's command map treats any found command as handled.
        if (command == null || !command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage("Unknown command: " + words[0]);
        }
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public InventoryClickEvent click(StandInPlayer player, int rawSlot, boolean shift) {
        return click(player, rawSlot, shift ? ClickType.SHIFT_LEFT : ClickType.LEFT);
    }

    /** A click in the open window: a raw slot past the top inventory is one in the player's own. */
    public InventoryClickEvent click(StandInPlayer player, int rawSlot, ClickType type) {
        InventoryView view = Objects.requireNonNull(player.getOpenInventory(), "no open window");
        InventoryAction action = switch (type) {
            case SHIFT_LEFT -> InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case DOUBLE_CLICK -> InventoryAction.COLLECT_TO_CURSOR;
            default -> InventoryAction.PICKUP_ALL;
        };
        // The slot type is always CONTAINER and the action follows the click type alone; a real
        // server works both out from the slot clicked and the items on the cursor.
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, rawSlot, type, action);
        callEvent(event);
        out("[" + player.getName() + " click " + rawSlot + " " + type + "] cancelled: " + event.isCancelled());
        return event;
    }

    public InventoryDragEvent drag(StandInPlayer player) {
        InventoryView view = Objects.requireNonNull(player.getOpenInventory(), "no open window");
        // Always a left drag of one stone onto raw slot 0, whatever the window holds.
        InventoryDragEvent event = new InventoryDragEvent(view, null, new ItemStack(Material.STONE), false, Map.of(0, new ItemStack(Material.STONE)));
        callEvent(event);
        out("[" + player.getName() + " drag] cancelled: " + event.isCancelled());
        return event;
    }

    /** One console line: the words of the README, or else a console command. */
    public void console(String line) {
        String[] words = line.stripLeading().split("\\s+", 3);
        String[] rest = words.length > 2 ? words[2].trim().split("\\s+") : new String[0];
        try {
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "" -> {
                }
                case "join" -> join(words[1], rest);
                case "as" -> dispatch(player(words[1]), words[2]);
                case "tab" -> out("[tab] " + tabComplete(words[1].equalsIgnoreCase("console") ? console : player(words[1]), words[2]));
                case "give", "offhand" -> {
                    Material material = Objects.requireNonNull(Material.matchMaterial(rest[0]), "unknown material " + rest[0]);
                    ItemStack stack = new ItemStack(material, rest.length > 1 ? Integer.parseInt(rest[1]) : 1);
                    if (words[0].equalsIgnoreCase("give")) {
                        player(words[1]).getInventory().addItem(stack).values().forEach(left -> out("[does not fit] " + describe(left)));
                    } else {
                        player(words[1]).getInventory().setItemInOffHand(stack);
                    }
                }
                case "click" -> click(player(words[1]), Integer.parseInt(rest[0]), rest.length < 2 ? ClickType.LEFT
                    : rest[1].equalsIgnoreCase("double") ? ClickType.DOUBLE_CLICK
                    : rest[1].equalsIgnoreCase("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT);
                case "drag" -> drag(player(words[1]));
                case "inv" -> {
                    StandInPlayer player = player(words[1]);
                    out("[" + player.getName() + " inventory]");
                    printSlots(player.getInventory(), false);
                    out("[" + player.getName() + " window] " + (player.getOpenInventory() == null ? "none" : player.getOpenInventory().getTitle()));
                }
                case "balance" -> out("[" + words[1] + " balance] " + vault.getBalance(player(words[1])));
                case "papi" -> out("[papi] " + PlaceholderAPI.setPlaceholders(player(words[1]), words[2]));
                case "stop" -> stop();
                default -> dispatch(console, line);
            }
        } catch (RuntimeException exception) {
            out("Error: " + exception);
        }
    }

    /** Prints each slot holding an item; with skipFiller, not those holding the item that fills most of them. */
    void printSlots(Inventory inventory, boolean skipFiller) {
        ItemStack[] items = inventory.getContents();
        Function<ItemStack, String> key = item -> item.getType() + "|" + item.getItemMeta().getDisplayName();
        String filler = !skipFiller ? null : Arrays.stream(items).filter(Objects::nonNull)
            .collect(Collectors.groupingBy(key, Collectors.counting())).entrySet().stream()
            .max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null && !key.apply(items[slot]).equals(filler)) {
                out("  slot " + slot + ": " + describe(items[slot]));
            }
        }
    }

    static String describe(ItemStack item) {
        String name = item.getItemMeta() == null ? null : item.getItemMeta().getDisplayName();
        List<String> lore = item.getItemMeta() == null ? null : item.getItemMeta().getLore();
        return item.getType() + " x" + item.getAmount() + (name == null ? "" : " \"" + name + "\"") + (lore == null ? "" : " " + lore);
    }

    /** Prints a line, colour codes left out, and keeps it. */
    public void out(String line) {
        String plain = ChatColor.stripColor(line);
        System.out.println(plain);
        printed.add(plain);
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "standin (MC: 1.21.1)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.21.1-R0.1-SNAPSHOT";
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted; Bukkit's server rejects a chest size that is not a multiple of 9
        // from 9 to 54.
        return new StandInInventory(owner, size, title);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return plugins.containsKey(name) && plugins.get(name).isEnabled();
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            LOGGER.info("[" + plugin.getName() + "] Disabling " + plugin.getName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable thrown) {
                LOGGER.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), thrown);
            }
            // Services the plug-in registered stay registered; Bukkit also unregisters them when
            // it disables a plug-in.
            listeners.removeIf(registration -> registration.plugin() == plugin);
            scheduler.cancelTasks(plugin);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds public handlers only; Bukkit also takes the listener class's own
        // non-public methods marked with EventHandler.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                listeners.add(new Registration(plugin, listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order, and EventPriority, ignoreCancelled and the event's
        // HandlerList are not consulted, unlike Bukkit.
        for (Registration registration : listeners) {
            if (registration.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    registration.method().invoke(registration.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException exception) {
                    Throwable cause = exception instanceof InvocationTargetException target ? target.getCause() : exception;
                    LOGGER.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + registration.plugin().getName(), cause);
                }
            }
        }
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // One provider per service, the last registered winning; Bukkit keeps every provider and
        // returns the one with the highest priority.
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }
}
