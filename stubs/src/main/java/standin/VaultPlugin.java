// Stand-in (stubs/): a plain server that hosts the plug-in as a Minecraft server would; not part of the plug-in.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/** The Vault plug-in with an in-memory economy: a balance per player. Without economy, none is registered. */
public final class VaultPlugin extends JavaPlugin implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();
    private final boolean economy;

    VaultPlugin(boolean economy) {
        this.economy = economy;
    }

    @Override
    public void onEnable() {
        if (economy) {
            getServer().getServicesManager().register(Economy.class, this, this, ServicePriority.Normal);
        }
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
        }
        double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }
}
