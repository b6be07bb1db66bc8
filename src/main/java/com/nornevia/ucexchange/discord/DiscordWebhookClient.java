/*
 * Turns trades and market rotations into Markdown messages and posts them as JSON to a Discord
 * webhook using the JDK HttpClient. sendExchangeLog and sendRotationLog each build the text, add
 * an ISO-8601 UTC timestamp from Instant.now(), and pass it to post. post reads the webhook
 * settings from the plugin config on every call, so config changes apply without recreating the
 * client. Sending is asynchronous, and failures or non-2xx replies are only logged as warnings, so
 * callers never block on or see network errors.
 */
package com.nornevia.ucexchange.discord;

import com.nornevia.ucexchange.UCExchangePlugin;
import com.nornevia.ucexchange.exchange.ActiveOffer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Instant;
import java.util.Collection;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class DiscordWebhookClient {
    private final UCExchangePlugin plugin;
    private final HttpClient httpClient;

    public DiscordWebhookClient(UCExchangePlugin plugin) {
        this.plugin = plugin;
        this.httpClient = HttpClient.newHttpClient();
    }

    public void sendExchangeLog(Player player, ActiveOffer offer, int trades, int inputSpent, double moneyReward, Material outputMaterial, int outputAmount) {
        StringBuilder message = new StringBuilder();
        message.append("**New trade**\n")
            .append("Player: `").append(player.getName()).append("`\n")
            .append("UUID: `").append(player.getUniqueId()).append("`\n")
            .append("Offer: `").append(offer.getId()).append("`\n")
            .append("Type: `").append(offer.getType().name()).append("`\n")
            .append("Trades: `x").append(trades).append("`\n")
            .append("Input: `").append(inputSpent).append("x ").append(offer.getInputMaterial().name()).append("`\n");

        // The offer type is compared by enum name. MONEY prints the reward with two decimals in
        // Locale.US, so 12.5 becomes "12.50$" whatever the server locale is. Any other type prints
        // the item count and material, using "UNKNOWN" when the material is null.
        if (offer.getType().name().equals("MONEY")) {
            message.append("Output: `").append(String.format(Locale.US, "%.2f", moneyReward)).append("$`\n");
        } else {
            message.append("Output: `").append(outputAmount).append("x ").append(outputMaterial == null ? "UNKNOWN" : outputMaterial.name()).append("`\n");
        }

        message.append("Timestamp: `").append(Instant.now()).append("`");
        post(message.toString());
    }

    public void sendRotationLog(String reason, Collection<ActiveOffer> offers) {
        // Each offer becomes one line, such as "`slot 3` -> **id**", and the lines are joined with
        // newlines. An empty collection leaves the list under "Active offers:" empty.
        String details = offers.stream()
            .map(offer -> "`slot " + offer.getSlot() + "` -> **" + offer.getId() + "**")
            .collect(Collectors.joining("\n"));

        String message = "**Market rotation**\n"
            + "Reason: `" + reason + "`\n"
            + "Active offers:\n"
            + details
            + "\nTimestamp: `" + Instant.now() + "`";
        post(message);
    }

    private void post(String content) {
        String url = plugin.getConfig().getString("webhook.url", "");
        // With the defaults, nothing is sent unless webhook.enabled is true and a non-blank URL is
        // configured. Skipped sends return silently.
        if (!plugin.getConfig().getBoolean("webhook.enabled", false) || url == null || url.isBlank()) {
            return;
        }

        String username = plugin.getConfig().getString("webhook.username", "UCExchange Logs");
        String avatarUrl = plugin.getConfig().getString("webhook.avatar-url", "");

        StringBuilder payload = new StringBuilder();
        // Discord webhook fields are built by hand, and every string value goes through escape so
        // that quotes or newlines in the message cannot end the JSON string early.
        payload.append('{')
            .append("\"username\":\"").append(escape(username)).append("\",")
            .append("\"content\":\"").append(escape(content)).append("\"");

        // avatar_url is left out of the payload rather than sent as an empty string.
        if (avatarUrl != null && !avatarUrl.isBlank()) {
            payload.append(',').append("\"avatar_url\":\"").append(escape(avatarUrl)).append("\"");
        }

        payload.append('}');

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(payload.toString()))
            .build();

        // Returns right away. The response body is discarded, and only the status code is checked
        // in the callback.
        httpClient.sendAsync(request, HttpResponse.BodyHandlers.discarding())
            .thenAccept(response -> {
                if (response.statusCode() < 200 || response.statusCode() >= 300) {
                    plugin.getLogger().warning("Discord webhook responded with status code " + response.statusCode());
                }
            })
            .exceptionally(throwable -> {
                plugin.getLogger().warning("Failed to send webhook: " + throwable.getMessage());
                return null;
            });
    }

    // Minimal JSON string escaping for the hand-built payload
    private String escape(String input) {
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again. Carriage returns are dropped rather than escaped.
        return input
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "");
    }
}
