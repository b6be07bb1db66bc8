/*
 * Covers start and stop of the plugin, each test booting a Harness on a temporary folder. It
 * checks what start wires up and what a start without an economy leaves behind. It checks how
 * offers and trades persist across two Harnesses that share one folder, and when the scheduled
 * rotation fires under manual ticks. It also checks what the placeholders expand to and whether
 * metrics start.
 */
package com.nornevia.ucexchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornevia.ucexchange.exchange.OfferManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** Jobs 1, 2, 15, 16, 19 and 20: start, stop, automatic rotation, the database, placeholders and metrics. */
class LifecycleTest {
    @TempDir
    Path dir;

    @Test
    void startWiresTheCommandAndRollsOffersIntoTheConfiguredSlots() throws Exception {
        try (Harness h = new Harness(dir)) {
            assertTrue(h.plugin().isEnabled());
            assertTrue(h.printed("[UCExchange] UCExchange enabled successfully."));
            assertSame(h.plugin(), h.server.getPluginCommand("dailyexchange").getPlugin());
            // Both names resolve to one command object, so de is an alias of dailyexchange.
            assertSame(h.server.getPluginCommand("dailyexchange"), h.server.getPluginCommand("de"));
            Set<String> slots = h.file("trades.yml").getConfigurationSection("offers").getKeys(false);
            // Ten slots, matching the 7 money and 3 rare slot counts the placeholders report
            // below.
            assertEquals(Set.of("10", "11", "12", "13", "14", "15", "16", "29", "31", "33"), slots);
            // Opens the SQLite file directly over JDBC and lists sqlite_master, which holds table
            // and index names alike.
            try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(h.dataFolder, "ucexchange.db"));
                 ResultSet rows = connection.createStatement().executeQuery("SELECT name FROM sqlite_master")) {
                Set<String> names = new HashSet<>();
                while (rows.next()) {
                    names.add(rows.getString(1));
                }
                assertTrue(names.containsAll(List.of("ucexchange_transactions", "idx_ucx_player", "idx_ucx_offer", "idx_ucx_created")), names.toString());
            }
        }
    }

    @Test
    void startWithoutAnEconomyDisablesThePlugin() throws Exception {
        // The empty settings array selects the four-argument constructor, here with the economy
        // off.
        try (Harness h = new Harness(dir, false, Harness.resource("modrinth-versions.json"), new Object[0])) {
            assertFalse(h.plugin().isEnabled());
            assertTrue(h.printed("[SEVERE] [UCExchange] Vault/Economy not found. UCExchange is being disabled."));
            // Start stops before any OfferManager is set up.
            assertNull(h.plugin().getOfferManager());
        }
    }

    @Test
    void stopSavesActiveOffersAndAwaitsTradesAndTheNextStartLoadsThem() throws Exception {
        try (Harness h = new Harness(dir)) {
            StandInPlayer steve = h.atMarket("Steve", "gold", 12, Material.GOLD_INGOT, 16);
            // One trade happens before close; stopping must save the live offers and finish this
            // trade's row for the second Harness to find them.
            h.server.click(steve, 12, false);
        }
        assertEquals("gold", YamlConfiguration.loadConfiguration(dir.resolve("plugins/UCExchange/trades.yml").toFile()).getString("offers.12.id"));
        try (Harness h = new Harness(dir)) {
            assertEquals("gold", h.plugin().getOfferManager().getOfferBySlot(12).getId());
            // Offers loaded from trades.yml mean no initial rotation runs.
            assertFalse(h.printed("Reason: initial"));
            // 16 gold ingots make exactly one trade worth 60$.
            assertEquals(List.of("Steve | gold x1 | 16 GOLD_INGOT -> 60.0$"), h.plugin().getDatabaseManager().getRecentTransactions(10));
        }
    }

    @Test
    void rotationTaskRollsOffersOnlyWhenTheLastRotationIsOld() throws Exception {
        Path trades = dir.resolve("plugins/UCExchange/trades.yml");
        Files.createDirectories(trades.getParent());
        // Seeds a last rotation 1000 ms after the epoch, long past any rotation interval, with one
        // offer in slot 10.
        Files.writeString(trades, "last-rotation-epoch: 1000\noffers:\n  '10':\n    id: wheat\n    input-material: WHEAT\n    icon-material: WHEAT\n");
        // A one-second check interval is 20 ticks: 19 ticks leave the old time, and the 20th runs
        // the check and rotates.
        try (Harness h = new Harness(dir, "general.rotation-check-seconds", 1)) {
            OfferManager offers = h.plugin().getOfferManager();
            assertEquals(1000, offers.getLastRotationEpochMillis());
            for (int tick = 0; tick < 19; tick++) {
                h.server.scheduler.tick();
            }
            assertEquals(1000, offers.getLastRotationEpochMillis());
            h.server.scheduler.tick();
            assertTrue(h.printed("Market refreshed. Reason: automatic"));
            assertEquals(10, offers.getActiveOffers().size());
            long rotated = offers.getLastRotationEpochMillis();
            h.take();
            // Forty more ticks run the check twice more, but the rotation is now recent, so
            // nothing changes.
            for (int tick = 0; tick < 40; tick++) {
                h.server.scheduler.tick();
            }
            assertEquals(rotated, offers.getLastRotationEpochMillis());
            assertFalse(h.printed("Reason: automatic"));
        }
    }

    @Test
    void placeholdersAnswerEachNameAndLeaveUnknownOnes() throws Exception {
        try (Harness h = new Harness(dir)) {
            OfferManager offers = h.plugin().getOfferManager();
            String text = "%ucexchange_next_rotation%|%ucexchange_last_rotation%|%ucexchange_auto_rotate_hours%|"
                + "%ucexchange_menu_title%|%ucexchange_webhook_enabled%|%ucexchange_version%|%ucexchange_money_slots_count%|"
                + "%ucexchange_rare_slots_count%|%UCExchange_Shift_Click_Max%|%ucexchange_unknown%";
            // Placeholder names match whatever their case, as the Shift_Click_Max one shows, while
            // an unknown name is left as written.
            assertEquals(offers.getFormattedNextRotation() + "|" + offers.getFormattedLastRotation() + "|24|\u00a78Daily Market|false|1.0.0|7|3|true|%ucexchange_unknown%",
                PlaceholderAPI.setPlaceholders(h.server.join("Steve"), text));
        }
    }

    @Test
    void metricsStartOnlyWhenEnabled() throws Exception {
        // The metrics library's own config file gains a server id only once metrics start.
        File bStats = dir.resolve("plugins/bStats/config.yml").toFile();
        try (Harness h = new Harness(dir, "metrics.enabled", false)) {
            assertFalse(h.printed("bStats enabled"));
            assertFalse(YamlConfiguration.loadConfiguration(bStats).isSet("serverUuid"));
        }
        // The second Harness reuses the folder with metrics at their default, enabled.
        try (Harness h = new Harness(dir)) {
            assertTrue(h.printed("bStats enabled (plugin id: 30365)."));
            assertTrue(YamlConfiguration.loadConfiguration(bStats).isSet("serverUuid"));
        }
    }
}
