/*
 * Carries out one player's exchange against an ActiveOffer, paying out either Vault money or
 * items. execute checks in order that an economy exists, that the player has enough input and,
 * when configured, that the reward fits. Only then does it remove the input and pay out. Every
 * check that fails returns before any items are taken, and once items are taken, only a failed
 * Vault deposit gives them back. A successful trade is recorded in the plugin log, the audit log
 * and the database, and it is optionally sent to the webhook. Player messages and sounds come from
 * config paths, and blank entries are skipped.
 */
package com.nornevia.ucexchange.exchange;

import com.nornevia.ucexchange.UCExchangePlugin;
import com.nornevia.ucexchange.discord.DiscordWebhookClient;
import com.nornevia.ucexchange.logging.AuditLogger;
import com.nornevia.ucexchange.storage.DatabaseManager;
import com.nornevia.ucexchange.util.ColorUtil;
import com.nornevia.ucexchange.util.ItemUtil;
import com.nornevia.ucexchange.util.NumberUtil;

import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class ExchangeService {
    private final UCExchangePlugin plugin;
    private final Economy economy;
    private final DiscordWebhookClient webhookClient;
    private final DatabaseManager databaseManager;
    private final AuditLogger auditLogger;

    public ExchangeService(UCExchangePlugin plugin, Economy economy, OfferManager ignoredOfferManager,
                           DiscordWebhookClient webhookClient, DatabaseManager databaseManager, AuditLogger auditLogger) {
        this.plugin = plugin;
        this.economy = economy;
        this.webhookClient = webhookClient;
        this.databaseManager = databaseManager;
        this.auditLogger = auditLogger;
    }

    public void execute(Player player, ActiveOffer offer, boolean maxTrade) {
        if (economy == null) {
            sendMessage(player, "messages.no-economy");
            playConfiguredSound(player, "general.fail-sound");
            return;
        }

        int available = ItemUtil.countMaterial(player.getInventory(), offer.getInputMaterial());
        // Integer division rounds down. For example, 70 items with an input amount of 32 gives 2
        // possible trades, and 31 items gives 0.
        int possibleTrades = available / offer.getInputAmount();

        if (possibleTrades <= 0) {
            sendMessage(player, "messages.not-enough-items");
            playConfiguredSound(player, "general.fail-sound");
            return;
        }

        // A max trade (shift-click) uses every possible trade only when
        // general.shift-click-trades-max allows it. Otherwise exactly one trade runs.
        int trades = (maxTrade && plugin.getConfig().getBoolean("general.shift-click-trades-max", true)) ? possibleTrades : 1;
        int totalInput = offer.getInputAmount() * trades;

        // The space check happens only when leftovers would not be dropped. When dropping is
        // enabled, an overflowing reward is thrown on the ground further down instead of blocking
        // the trade.
        if (offer.getType() == OfferType.ITEM && !plugin.getConfig().getBoolean("general.drop-leftover-items", true)) {
            ItemStack previewReward = new ItemStack(offer.getOutputMaterial(), offer.getOutputAmount() * trades);
            if (!ItemUtil.canFit(player.getInventory(), previewReward)) {
                sendMessage(player, "messages.inventory-full");
                playConfiguredSound(player, "general.fail-sound");
                return;
            }
        }

        // The input is removed before any reward is given. If removeMaterial reports failure, the
        // trade ends without paying out.
        if (!ItemUtil.removeMaterial(player.getInventory(), offer.getInputMaterial(), totalInput)) {
            sendMessage(player, "messages.not-enough-items");
            playConfiguredSound(player, "general.fail-sound");
            return;
        }

        if (offer.getType() == OfferType.MONEY) {
            double money = offer.getMoneyReward() * trades;
            EconomyResponse response = economy.depositPlayer(player, money);

            if (!response.transactionSuccess()) {
                // Give back the items that were already taken
                player.getInventory().addItem(new ItemStack(offer.getInputMaterial(), totalInput));
                sendMessage(player, "messages.transaction-failed");
                auditLogger.log("ERROR", "Vault deposit failed for " + player.getName() + ": " + response.errorMessage);
                return;
            }

            sendTradeSuccessMoney(player, offer, totalInput, money);
            // Money trades pass a null material and 0 output so the database and webhook records
            // show that no items were given.
            logExchange(player, offer, trades, totalInput, money, null, 0);
        } else {
            int totalOutput = offer.getOutputAmount() * trades;
            ItemStack reward = new ItemStack(offer.getOutputMaterial(), totalOutput);
            Map<Integer, ItemStack> leftovers = player.getInventory().addItem(reward);

            boolean dropped = false;
            // addItem returns whatever did not fit. Those stacks are dropped at the player's
            // location only when dropping is enabled.
            if (!leftovers.isEmpty() && plugin.getConfig().getBoolean("general.drop-leftover-items", true)) {
                leftovers.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
                dropped = true;
            }

            sendTradeSuccessItem(player, offer, totalInput, totalOutput);
            if (dropped) {
                sendMessage(player, "messages.inventory-full-drop");
            }

            logExchange(player, offer, trades, totalInput, 0.0, offer.getOutputMaterial(), totalOutput);
        }

        playConfiguredSound(player, "general.success-sound");
    }

    private void sendTradeSuccessMoney(Player player, ActiveOffer offer, int totalInput, double money) {
        String message = plugin.getConfig().getString("messages.trade-success-money", "")
            .replace("%input_amount%", String.valueOf(totalInput))
            .replace("%input_material%", friendlyName(offer.getInputMaterial()))
            .replace("%money%", NumberUtil.formatMoney(money));
        player.sendMessage(ColorUtil.color(prefix() + message));
    }

    private void sendTradeSuccessItem(Player player, ActiveOffer offer, int totalInput, int totalOutput) {
        String message = plugin.getConfig().getString("messages.trade-success-item", "")
            .replace("%input_amount%", String.valueOf(totalInput))
            .replace("%input_material%", friendlyName(offer.getInputMaterial()))
            .replace("%output_amount%", String.valueOf(totalOutput))
            .replace("%output_material%", friendlyName(offer.getOutputMaterial()));
        player.sendMessage(ColorUtil.color(prefix() + message));
    }

    private void logExchange(Player player, ActiveOffer offer, int trades, int totalInput, double money,
                             Material outputMaterial, int totalOutput) {
        plugin.getLogger().info("Trade: " + player.getName() + " | " + offer.getId() + " | x" + trades);
        auditLogger.log("EXCHANGE", player.getName() + " | " + offer.getId() + " | trades=" + trades + " | input=" + totalInput + " " + offer.getInputMaterial());
        databaseManager.logExchange(player, offer, trades, totalInput, money, outputMaterial, totalOutput);
        // This check comes before sendExchangeLog, which checks webhook.enabled again before
        // posting. Separately, webhook.send-exchange-log turns off trade messages while leaving
        // rotation messages on.
        if (plugin.getConfig().getBoolean("webhook.enabled", false)
            && plugin.getConfig().getBoolean("webhook.send-exchange-log", true)) {
            webhookClient.sendExchangeLog(player, offer, trades, totalInput, money, outputMaterial, totalOutput);
        }
    }

    private void sendMessage(Player player, String path) {
        String raw = plugin.getConfig().getString(path, "");
        if (raw == null || raw.isBlank()) {
            return;
        }
        player.sendMessage(ColorUtil.color(prefix() + raw));
    }

    private void playConfiguredSound(Player player, String path) {
        String soundName = plugin.getConfig().getString(path, "");
        if (soundName == null || soundName.isBlank()) {
            return;
        }

        try {
            // The config value is matched against Sound constant names without regard to case. The
            // sound plays at the player's location with volume 0.8 and pitch 1.0.
            Sound sound = Sound.valueOf(soundName.toUpperCase());
            player.playSound(player.getLocation(), sound, 0.8f, 1.0f);
        } catch (IllegalArgumentException ignored) {
            // An unknown sound name is logged through the global Bukkit logger, and the trade goes
            // on without a sound.
            Bukkit.getLogger().warning("Invalid sound in UCExchange: " + soundName);
        }
    }

    private String prefix() {
        return plugin.getConfig().getString("messages.prefix", "");
    }

    /**
     * Turns an enum name into readable words. For example, DIAMOND_ORE becomes "diamond ore" and
     * then "Diamond Ore". Empty parts from consecutive underscores are skipped, and trim removes
     * the trailing space.
     */
    private String friendlyName(Material material) {
        String lower = material.name().toLowerCase().replace('_', ' ');
        String[] split = lower.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String part : split) {
            if (part.isEmpty()) {
                continue;
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(' ');
        }
        return builder.toString().trim();
    }
}
