/*
 * Keeps the exchange offers shown in each menu slot, persists them to trades.yml, and rebuilds
 * them from the plugin config on rotation. load reads the stored rotation time and offers, and
 * generates a fresh set only when no stored offer survives parsing. generateNewOffers shuffles
 * money and item templates into their configured slot lists, replaces the live map, stamps the
 * rotation time and saves. Template create and delete calls edit and save the plugin config
 * directly, and each template lookup re-reads that config instead of caching it. load must run
 * before save or any rotation, because both use the loaded data.
 */
package com.nornevia.ucexchange.exchange;

import com.nornevia.ucexchange.UCExchangePlugin;
import com.nornevia.ucexchange.discord.DiscordWebhookClient;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class OfferManager {

    /**
     * Formats rotation times in the server's default time zone; the pattern is all numeric, so the
     * locale does not change the output.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss")
            .withLocale(Locale.FRANCE)
            .withZone(ZoneId.systemDefault());

    private final UCExchangePlugin plugin;
    private final DiscordWebhookClient webhookClient;

    private final File file;
    /**
     * Live offers keyed by menu slot, one per slot; load and rotation clear and refill it as a
     * whole, while activateTemplate overwrites single slots.
     */
    private final Map<Integer, ActiveOffer> activeOffersBySlot = new ConcurrentHashMap<>();

    /**
     * In-memory copy of trades.yml; it stays null until load runs, and save and generateNewOffers
     * write through it.
     */
    private YamlConfiguration data;
    /**
     * Epoch milliseconds of the last rotation; 0 means none was recorded, so rotateIfDue fires on
     * its first check.
     */
    private long lastRotationEpochMillis;

    public OfferManager(UCExchangePlugin plugin, DiscordWebhookClient webhookClient) {
        this.plugin = plugin;
        this.webhookClient = webhookClient;
        this.file = new File(plugin.getDataFolder(), "trades.yml");
    }

    public void load() {
        if (!plugin.getDataFolder().exists()) {
            if (!plugin.getDataFolder().mkdirs()) {
                plugin.getLogger().warning("Unable to create the plugin folder.");
            }
        }

        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    plugin.getLogger().warning("Unable to create trades.yml");
                }
            } catch (IOException exception) {
                // A file that cannot be created aborts the load entirely instead of running
                // without storage.
                throw new RuntimeException("Unable to create trades.yml", exception);
            }
        }

        // A newly created empty file loads as an empty configuration, so the first run finds no
        // offers and falls through to generation below.
        data = YamlConfiguration.loadConfiguration(file);
        // Clearing before reading keeps a repeated load from mixing the old set with the stored
        // one.
        activeOffersBySlot.clear();

        lastRotationEpochMillis = data.getLong("last-rotation-epoch", 0L);
        loadActiveOffersFromFile();

        // A restart with stored offers keeps both that set and its timestamp; only an empty or
        // fully unreadable file triggers a new rotation.
        if (activeOffersBySlot.isEmpty()) {
            generateNewOffers("initial");
        }
    }

    /**
     * If load already generated with reason "initial", this still generates again with reason
     * "reload", so new config takes effect at once, at the cost of two rotations and two saves.
     */
    public void reloadAndRefresh() {
        plugin.reloadConfig();
        load();
        generateNewOffers("reload");
    }

    public void save() {
        data.set("last-rotation-epoch", lastRotationEpochMillis);
        // Removing the whole section first drops slots that no longer hold an offer before the
        // section is rebuilt from the sorted list.
        data.set("offers", null);

        for (ActiveOffer offer : getActiveOffers()) {
            String base = "offers." + offer.getSlot();
            data.set(base + ".id", offer.getId());
            data.set(base + ".type", offer.getType().name());
            data.set(base + ".display-name", offer.getDisplayName());
            data.set(base + ".icon-material", offer.getIconMaterial().name());
            data.set(base + ".input-material", offer.getInputMaterial().name());
            data.set(base + ".input-amount", offer.getInputAmount());
            data.set(base + ".money-reward", offer.getMoneyReward());
            // Money offers have no output material; setting null removes the key, so loading reads
            // it back as absent.
            data.set(base + ".output-material", offer.getOutputMaterial() == null ? null : offer.getOutputMaterial().name());
            data.set(base + ".output-amount", offer.getOutputAmount());
            data.set(base + ".slot", offer.getSlot());
        }

        // A failed save is only logged; the in-memory offers and timestamp stay as they are.
        try {
            data.save(file);
        } catch (IOException exception) {
            plugin.getLogger().severe("Unable to save trades.yml: " + exception.getMessage());
        }
    }

    /**
     * Hours are clamped to at least 1; with 24, the delay is 86,400,000 ms, so a rotation stamped
     * at time T fires on the first call at or after T + 86,400,000. Nothing rotates unless a
     * caller invokes this.
     */
    public void rotateIfDue() {
        long hours = Math.max(1L, plugin.getConfig().getLong("general.auto-rotate-hours", 24L));
        long delayMillis = hours * 60L * 60L * 1000L;
        long elapsed = System.currentTimeMillis() - lastRotationEpochMillis;

        if (elapsed >= delayMillis) {
            generateNewOffers("automatic");
        }
    }

    public void forceRefreshByAdmin(String adminName) {
        generateNewOffers("admin:" + adminName);
    }

    public ActiveOffer getOfferBySlot(int slot) {
        return activeOffersBySlot.get(slot);
    }

    /**
     * Returns a new list sorted by ascending slot; changing it does not affect the live map.
     */
    public List<ActiveOffer> getActiveOffers() {
        return activeOffersBySlot.values().stream()
                .sorted(Comparator.comparingInt(ActiveOffer::getSlot))
                .collect(Collectors.toList());
    }

    public long getLastRotationEpochMillis() {
        return lastRotationEpochMillis;
    }

    /**
     * Reads the current configured hours, so changing the setting moves the next rotation without
     * rotating. With no rotation recorded this returns the bare interval, a time near the epoch.
     */
    public long getNextRotationEpochMillis() {
        long hours = Math.max(1L, plugin.getConfig().getLong("general.auto-rotate-hours", 24L));
        return lastRotationEpochMillis + (hours * 60L * 60L * 1000L);
    }

    public String getFormattedLastRotation() {
        // Zero or a negative stored value is treated as never rotated.
        if (lastRotationEpochMillis <= 0L) {
            return "Never";
        }
        return DATE_FORMATTER.format(Instant.ofEpochMilli(lastRotationEpochMillis));
    }

    public String getFormattedNextRotation() {
        long next = getNextRotationEpochMillis();
        if (next <= 0L) {
            return "Unknown";
        }
        return DATE_FORMATTER.format(Instant.ofEpochMilli(next));
    }

    private void loadActiveOffersFromFile() {
        ConfigurationSection offersSection = data.getConfigurationSection("offers");
        if (offersSection == null) {
            return;
        }

        for (String key : offersSection.getKeys(false)) {
            ConfigurationSection section = offersSection.getConfigurationSection(key);
            if (section == null) {
                continue;
            }

            try {
                String id = section.getString("id", "unknown");
                // valueOf throws on an unknown type name; the catch below logs it and skips only
                // that entry.
                OfferType type = OfferType.valueOf(section.getString("type", "MONEY"));
                String displayName = section.getString("display-name", id);
                // matchMaterial returns null for an unknown name; such entries are dropped below
                // without a warning.
                Material iconMaterial = Material.matchMaterial(section.getString("icon-material", "STONE"));
                Material inputMaterial = Material.matchMaterial(section.getString("input-material", "STONE"));
                // Input amount is clamped to at least 1 and output amount to at least 0.
                int inputAmount = Math.max(1, section.getInt("input-amount", 1));
                double moneyReward = section.getDouble("money-reward", 0D);
                Material outputMaterial = null;
                String outputRaw = section.getString("output-material");
                if (outputRaw != null && !outputRaw.isBlank()) {
                    outputMaterial = Material.matchMaterial(outputRaw);
                }
                int outputAmount = Math.max(0, section.getInt("output-amount", 0));
                // Integer.parseInt(key) is evaluated before getInt, so a non-numeric key throws
                // and skips the entry even when a slot field exists; save always writes numeric
                // keys.
                int slot = section.getInt("slot", Integer.parseInt(key));

                if (iconMaterial == null || inputMaterial == null) {
                    continue;
                }

                // Two entries naming the same slot leave only the later one.
                activeOffersBySlot.put(slot, new ActiveOffer(
                        id,
                        type,
                        displayName,
                        iconMaterial,
                        inputMaterial,
                        inputAmount,
                        moneyReward,
                        outputMaterial,
                        outputAmount,
                        slot
                ));
            } catch (Exception exception) {
                plugin.getLogger().warning("Unable to load active offer " + key + ": " + exception.getMessage());
            }
        }
    }

    private void generateNewOffers(String reason) {
        Map<Integer, ActiveOffer> generated = new LinkedHashMap<>();

        List<OfferTemplate> moneyTemplates = loadTemplates("money-offers", OfferType.MONEY);
        List<OfferTemplate> rareTemplates = loadTemplates("rare-offers", OfferType.ITEM);

        List<Integer> moneySlots = plugin.getConfig().getIntegerList("general.money-slots");
        List<Integer> rareSlots = plugin.getConfig().getIntegerList("general.rare-slots");

        // Shuffling chooses which templates appear: slot i of a list gets shuffled template i, so
        // no template fills two slots of the same list.
        Collections.shuffle(moneyTemplates);
        Collections.shuffle(rareTemplates);

        // With 5 money slots and 3 templates only the first 3 slots are filled; with 3 slots and 5
        // templates, 3 random templates are used.
        int moneyCount = Math.min(moneySlots.size(), moneyTemplates.size());
        for (int i = 0; i < moneyCount; i++) {
            int slot = moneySlots.get(i);
            generated.put(slot, ActiveOffer.fromTemplate(moneyTemplates.get(i), slot));
        }

        // Item offers are placed after money offers, so a slot listed in both lists ends up
        // holding the item offer.
        int rareCount = Math.min(rareSlots.size(), rareTemplates.size());
        for (int i = 0; i < rareCount; i++) {
            int slot = rareSlots.get(i);
            generated.put(slot, ActiveOffer.fromTemplate(rareTemplates.get(i), slot));
        }

        // Returning here leaves the old offers and timestamp in place, so rotateIfDue retries on
        // every later call.
        if (generated.isEmpty()) {
            plugin.getLogger().warning("No offers could be generated. Check config.yml");
            return;
        }

        activeOffersBySlot.clear();
        activeOffersBySlot.putAll(generated);
        // The timestamp is set before save so the file records this rotation.
        lastRotationEpochMillis = System.currentTimeMillis();
        save();

        plugin.getLogger().info("Market refreshed. Reason: " + reason);
        // send-rotation-log defaults to true, so enabling webhook.enabled alone sends the log.
        if (plugin.getConfig().getBoolean("webhook.enabled", false)
                && plugin.getConfig().getBoolean("webhook.send-rotation-log", true)) {
            webhookClient.sendRotationLog(reason, getActiveOffers());
        }
    }

    private List<OfferTemplate> loadTemplates(String sectionPath, OfferType type) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(sectionPath);
        // A mutable empty list is returned because generateNewOffers shuffles the result in place.
        if (section == null) {
            return new ArrayList<>();
        }

        List<OfferTemplate> templates = new ArrayList<>();

        for (String key : section.getKeys(false)) {
            ConfigurationSection offer = section.getConfigurationSection(key);
            if (offer == null) {
                continue;
            }

            try {
                String displayName = offer.getString("display-name", key);
                // An invalid icon or input material skips the entry with a warning; a missing one
                // defaults to STONE.
                Material icon = Material.matchMaterial(offer.getString("icon", "STONE"));
                Material inputMaterial = Material.matchMaterial(offer.getString("input.material", "STONE"));
                int inputAmount = Math.max(1, offer.getInt("input.amount", 1));

                if (icon == null || inputMaterial == null) {
                    plugin.getLogger().warning("Offer ignored (invalid material): " + sectionPath + "." + key);
                    continue;
                }

                // Money templates carry a reward and no output; item templates carry an output and
                // a zero reward.
                if (type == OfferType.MONEY) {
                    double rewardMoney = offer.getDouble("reward-money", 0D);
                    templates.add(new OfferTemplate(
                            key,
                            type,
                            displayName,
                            icon,
                            inputMaterial,
                            inputAmount,
                            rewardMoney,
                            null,
                            0
                    ));
                } else {
                    // A missing output material defaults to STONE and the output amount is clamped
                    // to at least 1.
                    Material outputMaterial = Material.matchMaterial(offer.getString("output.material", "STONE"));
                    int outputAmount = Math.max(1, offer.getInt("output.amount", 1));

                    if (outputMaterial == null) {
                        plugin.getLogger().warning("Rare offer ignored (invalid output): " + sectionPath + "." + key);
                        continue;
                    }

                    templates.add(new OfferTemplate(
                            key,
                            type,
                            displayName,
                            icon,
                            inputMaterial,
                            inputAmount,
                            0D,
                            outputMaterial,
                            outputAmount
                    ));
                }
            } catch (Exception exception) {
                plugin.getLogger().warning("Unable to load offer " + sectionPath + "." + key + ": " + exception.getMessage());
            }
        }

        return templates;
    }

    public List<OfferTemplate> getAllTemplates() {
        List<OfferTemplate> all = new ArrayList<>();
        all.addAll(loadTemplates("money-offers", OfferType.MONEY));
        all.addAll(loadTemplates("rare-offers", OfferType.ITEM));
        return all;
    }

    /**
     * The match ignores case; money templates are searched first, so they win when both sections
     * share an id. A null id matches nothing and yields null.
     */
    public OfferTemplate findTemplate(String id) {
        return getAllTemplates().stream()
                .filter(t -> t.getId().equalsIgnoreCase(id))
                .findFirst()
                .orElse(null);
    }

    public boolean createMoneyOffer(String id, String displayName, Material input, int inputAmount, double reward) {
        // The existing-id check ignores case, so "Gold" is rejected when "gold" exists in either
        // section.
        if (id == null || id.isBlank() || findTemplate(id) != null) {
            return false;
        }
        if (input == null || inputAmount < 1 || reward <= 0) {
            return false;
        }

        // The key is stored lowercase and the icon reuses the input material.
        String base = "money-offers." + id.toLowerCase(Locale.ROOT);
        plugin.getConfig().set(base + ".display-name", displayName);
        plugin.getConfig().set(base + ".icon", input.name());
        plugin.getConfig().set(base + ".input.material", input.name());
        plugin.getConfig().set(base + ".input.amount", inputAmount);
        plugin.getConfig().set(base + ".reward-money", reward);
        // Only the config changes; active offers pick up the template at the next rotation or
        // through activateTemplate.
        plugin.saveConfig();
        return true;
    }

    public boolean createItemOffer(String id, String displayName, Material input, int inputAmount, Material output, int outputAmount) {
        if (id == null || id.isBlank() || findTemplate(id) != null) {
            return false;
        }
        if (input == null || output == null || inputAmount < 1 || outputAmount < 1) {
            return false;
        }

        String base = "rare-offers." + id.toLowerCase(Locale.ROOT);
        plugin.getConfig().set(base + ".display-name", displayName);
        // Item offers use the output material as their icon.
        plugin.getConfig().set(base + ".icon", output.name());
        plugin.getConfig().set(base + ".input.material", input.name());
        plugin.getConfig().set(base + ".input.amount", inputAmount);
        plugin.getConfig().set(base + ".output.material", output.name());
        plugin.getConfig().set(base + ".output.amount", outputAmount);
        plugin.saveConfig();
        return true;
    }

    public boolean deleteTemplate(String id) {
        OfferTemplate template = findTemplate(id);
        if (template == null) {
            return false;
        }

        // Uses the found template's own key, so the id given may differ in case; offers already
        // active from it stay until the next rotation.
        plugin.getConfig().set((template.getType() == OfferType.MONEY ? "money-offers." : "rare-offers.") + template.getId(), null);
        plugin.saveConfig();
        return true;
    }

    public boolean activateTemplate(String id, int slot) {
        OfferTemplate template = findTemplate(id);
        if (template == null) {
            return false;
        }
        // The slot must lie in 0 to menu-size minus 1 (0 to 53 by default); money and rare slot
        // lists are not checked, and any offer in that slot is replaced.
        if (slot < 0 || slot >= plugin.getConfig().getInt("general.menu-size", 54)) {
            return false;
        }

        activeOffersBySlot.put(slot, ActiveOffer.fromTemplate(template, slot));
        // The rotation timestamp is not touched, so the next automatic rotation keeps its time.
        save();
        return true;
    }

    public void refreshNow(String reason) {
        generateNewOffers(reason);
    }

    /**
     * Copies the offers in map order, unsorted, unlike getActiveOffers.
     */
    public Collection<ActiveOffer> getSnapshot() {
        return new ArrayList<>(activeOffersBySlot.values());
    }
}
