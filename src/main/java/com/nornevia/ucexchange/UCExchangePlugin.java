/*
 * Starts the exchange plugin: it writes the default config, then requires a Vault Economy provider
 * and disables itself if none is found. It then builds the components in dependency order: the
 * scheduler, audit logger, initialized database, webhook client, loaded offer manager, exchange
 * service, menu and update checker. After that it registers the dailyexchange command and two
 * listeners, starts the repeating rotation check, and turns on bStats and the PlaceholderAPI
 * expansion when they are enabled. On shutdown it saves offers and closes the database, and
 * getters expose each component to the rest of the plugin.
 */
package com.nornevia.ucexchange;

import com.nornevia.ucexchange.command.ExchangeCommand;
import com.nornevia.ucexchange.discord.DiscordWebhookClient;
import com.nornevia.ucexchange.exchange.ExchangeService;
import com.nornevia.ucexchange.exchange.OfferManager;
import com.nornevia.ucexchange.logging.AuditLogger;
import com.nornevia.ucexchange.menu.ExchangeMenu;
import com.nornevia.ucexchange.menu.MenuListener;
import com.nornevia.ucexchange.placeholder.UCExchangePlaceholders;
import com.nornevia.ucexchange.platform.PlatformScheduler;
import com.nornevia.ucexchange.platform.PlatformSchedulerFactory;
import com.nornevia.ucexchange.storage.DatabaseManager;
import com.nornevia.ucexchange.update.UpdateChecker;
import com.nornevia.ucexchange.update.UpdateNotifyListener;

import net.milkbowl.vault.economy.Economy;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class UCExchangePlugin extends JavaPlugin {
    /**
     * Passed to the bStats Metrics constructor as the plugin id and repeated in the enable log
     * line.
     */
    private static final int BSTATS_PLUGIN_ID = 30365;

    private Economy economy;
    private OfferManager offerManager;
    private ExchangeService exchangeService;
    private ExchangeMenu exchangeMenu;
    private DiscordWebhookClient webhookClient;
    private UpdateChecker updateChecker;
    private PlatformScheduler platformScheduler;
    private DatabaseManager databaseManager;
    private AuditLogger auditLogger;

    @Override
    public void onEnable() {
        // Runs before the economy check, so config.yml exists even when the plugin then disables
        // itself.
        saveDefaultConfig();
        if (!setupEconomy()) {
            getLogger().severe("Vault/Economy not found. UCExchange is being disabled.");
            // Returning here leaves every component null, which is why onDisable null-checks the
            // offer manager and the database.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Must exist before startRotationTask, which schedules through it.
        platformScheduler = PlatformSchedulerFactory.create(this);
        auditLogger = new AuditLogger(this);
        databaseManager = new DatabaseManager(this);
        // Initialized before ExchangeService receives it, so the service gets a ready database.
        databaseManager.initialize();
        webhookClient = new DiscordWebhookClient(this);
        offerManager = new OfferManager(this, webhookClient);
        // Offers are loaded before the service, menu and command that read them are built.
        offerManager.load();
        exchangeService = new ExchangeService(this, economy, offerManager, webhookClient, databaseManager, auditLogger);
        exchangeMenu = new ExchangeMenu(this, offerManager, exchangeService);
        updateChecker = new UpdateChecker(this);

        PluginCommand command = getCommand("dailyexchange");
        // Bukkit returns null when the command is not declared in plugin.yml; the plugin then runs
        // without a command instead of failing.
        if (command != null) {
            ExchangeCommand exchangeCommand = new ExchangeCommand(this, offerManager, exchangeMenu);
            command.setExecutor(exchangeCommand);
            command.setTabCompleter(exchangeCommand);
        }

        Bukkit.getPluginManager().registerEvents(new MenuListener(exchangeMenu), this);
        Bukkit.getPluginManager().registerEvents(new UpdateNotifyListener(this, updateChecker), this);
        startRotationTask();
        if (getConfig().getBoolean("metrics.enabled", true)) {
            new Metrics(this, BSTATS_PLUGIN_ID);
            getLogger().info("bStats enabled (plugin id: " + BSTATS_PLUGIN_ID + ").");
        }
        // Runs after UpdateNotifyListener is registered, so the listener is in place when a result
        // arrives.
        updateChecker.checkNowAsync();
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new UCExchangePlaceholders(this).register();
            getLogger().info("PlaceholderAPI expansion registered successfully.");
        } else {
            getLogger().info("PlaceholderAPI not found. UCExchange placeholders are disabled.");
        }
        getLogger().info("UCExchange enabled successfully.");
    }

    @Override
    public void onDisable() {
        // onDisable also runs after the early disable in onEnable, when nothing was constructed.
        if (offerManager != null) {
            offerManager.save();
        }
        if (databaseManager != null) {
            databaseManager.shutdown();
        }
    }

    /**
     * Returns false in three cases: Vault is absent, no Economy service is registered, or the
     * registration has a null provider; only a non-null provider is kept in economy.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        return economy != null;
    }

    private void startRotationTask() {
        // Seconds become ticks at 20 per second: 60 becomes 1200 ticks. Zero or negative
        // settings are floored to 20 ticks, one second.
        long periodTicks = Math.max(20L, getConfig().getLong("general.rotation-check-seconds", 60L) * 20L);
        // The first run and the repeat interval share one period, so with the default of 60
        // seconds the first check comes a minute after enable.
        platformScheduler.runRepeating(() -> {
            // Any exception from a rotation check is logged with its stack trace instead of
            // escaping the scheduled task.
            try {
                offerManager.rotateIfDue();
            } catch (Exception exception) {
                getLogger().severe("Error while checking market rotation: " + exception.getMessage());
                exception.printStackTrace();
            }
        }, periodTicks, periodTicks);
    }

    public Economy getEconomy() {
        return economy;
    }

    public OfferManager getOfferManager() {
        return offerManager;
    }

    public ExchangeService getExchangeService() {
        return exchangeService;
    }

    public ExchangeMenu getExchangeMenu() {
        return exchangeMenu;
    }

    public DiscordWebhookClient getWebhookClient() {
        return webhookClient;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public AuditLogger getAuditLogger() {
        return auditLogger;
    }

    public PlatformScheduler getPlatformScheduler() {
        return platformScheduler;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
}
