// Stand-in (stubs/): a plain server that hosts the plug-in as a Minecraft server would; not part of the plug-in.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** An online player: messages and sounds are printed; permissions are those given, then plugin.yml's defaults. */
public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final StandInInventory inventory;
    private boolean op;
    private InventoryView view;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.inventory = new StandInInventory(this, 41, "Inventory");
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Gives (or, false, takes away) a permission and the children plugin.yml lists under it. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
        server.permissionChildren(permission).forEach(child -> setPermission(child, value));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean given = permissions.get(permission);
        return given != null ? given : server.permissionDefault(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        server.out("[to " + name + "] " + message);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        // Opens without firing InventoryOpenEvent or closing the previous window, which a Bukkit
        // server does; an inventory not made by this server fails the cast.
        view = new StandInInventory.View(top, inventory, this, ((StandInInventory) top).title);
        server.out("[" + name + " opens] " + view.getTitle());
        server.printSlots(top, true);
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public Location getLocation() {
        // Always 0, 64, 0 in the one world; a real player's location is where they stand.
        return new Location(server.world, 0, 64, 0);
    }

    @Override
    public World getWorld() {
        return server.world;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.out("[sound to " + name + "] " + sound);
    }
}
