/*
 * Runs the /de admin subcommands end to end. Each test starts a fresh Harness in a JUnit temporary
 * folder and dispatches commands as the console or as a joined player. It then checks the printed
 * chat lines, the config.yml and trades.yml files read back from disk, and the OfferManager's live
 * state. Try-with-resources closes every Harness even when an assertion fails.
 */
package com.nornevia.ucexchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornevia.ucexchange.exchange.OfferManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** Jobs 7 to 14: the admin subcommands of /de and its tab completion. */
class AdminCommandTest {
    @TempDir
    Path dir;

    @Test
    void refreshRollsNewOffersForAdminsOnly() throws Exception {
        try (Harness h = new Harness(dir)) {
            OfferManager offers = h.plugin().getOfferManager();
            long before = offers.getLastRotationEpochMillis();
            StandInPlayer bob = h.server.join("Bob");
            h.server.dispatch(bob, "de refresh");
            assertTrue(h.printed("[to Bob] [Marché] Tu n'as pas la permission."));
            assertEquals(before, offers.getLastRotationEpochMillis());

            // Rotation times are in milliseconds, so without this pause the admin rotation could
            // land in the same millisecond and the strictly-greater check below would fail.
            Thread.sleep(5);
            // Alex holds only the rotate permission and uses the rotate spelling, which renews the
            // market like refresh does and names him in the reason.
            h.server.dispatch(h.server.join("Alex", "ucexchange.admin.rotate"), "de rotate");
            assertTrue(h.printed("[to Alex] [Marché] Le marché a été renouvelé."));
            assertTrue(h.printed("Market refreshed. Reason: admin:Alex"));
            assertTrue(offers.getLastRotationEpochMillis() > before);
            assertEquals(10, offers.getActiveOffers().size());
            // The audit line is read straight from disk without waiting, so the command must have
            // appended it by the time it returns.
            assertTrue(Files.readString(new File(h.dataFolder, "audit.log").toPath()).contains("[ADMIN] Alex rotated market"));
        }
    }

    @Test
    void reloadReadsConfigChangesFromDisk() throws Exception {
        try (Harness h = new Harness(dir)) {
            // The file is edited on disk behind the running plugin, so only the reload can make
            // the new sand template visible.
            File file = new File(h.dataFolder, "config.yml");
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            config.set("money-offers.sand.input.material", "SAND");
            config.set("money-offers.sand.reward-money", 3);
            config.save(file);
            h.server.dispatch(h.server.console, "de reload");
            assertTrue(h.printed("[to CONSOLE] [Marché] Configuration rechargée."));
            assertTrue(h.printed("Market refreshed. Reason: reload"));
            h.server.dispatch(h.server.console, "de list");
            // No input amount was written for sand, and the listing shows it as 1x.
            assertTrue(h.printed("[to CONSOLE] - sand [MONEY] 1x SAND → 3.0$"));
        }
    }

    @Test
    void listShowsMoneyAndRareTemplates() throws Exception {
        try (Harness h = new Harness(dir)) {
            h.server.dispatch(h.server.console, "de list");
            List<String> lines = h.take();
            assertTrue(lines.contains("[to CONSOLE] - wheat [MONEY] 32x WHEAT → 10.0$"), lines.toString());
            assertTrue(lines.contains("[to CONSOLE] - ender-pearl [ITEM] 32x BONE → 4x ENDER_PEARL"));
            assertEquals(13, lines.stream().filter(line -> line.startsWith("[to CONSOLE]")).count());
        }
    }

    @Test
    void logsListsNewestFirstWithinItsLimit() throws Exception {
        try (Harness h = new Harness(dir)) {
            // 32 × 13 = 416 wheat: eleven single clicks take 352 and leave 64, which the final
            // shift-click turns into one x2 trade, so twelve rows are expected.
            StandInPlayer steve = h.atMarket("Steve", "wheat", 10, Material.WHEAT, 32 * 13);
            for (int i = 0; i < 11; i++) {
                h.server.click(steve, 10, false);
            }
            h.server.click(steve, 10, true);
            // Rows may be written after the click returns, so the test polls for all twelve before
            // reading any.
            Harness.await(() -> h.plugin().getDatabaseManager().getRecentTransactions(100).size() == 12);
            h.take();
            h.server.dispatch(h.server.console, "de logs 2");
            // A limit of 2 prints the header and the two newest rows, newest first: the x2
            // shift-click, then the last single click.
            assertEquals(List.of("[to CONSOLE] [Marché] Derniers échanges :", "[to CONSOLE] - Steve | wheat x2 | 64 WHEAT -> 20.0$",
                "[to CONSOLE] - Steve | wheat x1 | 32 WHEAT -> 10.0$"), h.take());
            h.server.dispatch(h.server.console, "de logs many");
            // A non-numeric limit falls back to a default: eleven lines are the header plus ten of
            // the twelve rows.
            assertEquals(11, h.take().size());
            h.server.dispatch(h.server.console, "de logs 0");
            // A limit of 0 still prints one row after the header, so the limit is raised to at
            // least 1.
            assertEquals(2, h.take().size());
        }
    }

    @Test
    void createWritesTemplatesFromTheHandsAndRefusesBadInput() throws Exception {
        try (Harness h = new Harness(dir)) {
            // The five gold ingots go to the first free slot of an empty inventory, which the
            // command then reads as the main hand.
            StandInPlayer steve = h.give(h.server.join("Steve", "op"), Material.GOLD_INGOT, 5);
            // The decimal comma in 2,5 is read as 2.5, and the name Shiny is stored under the
            // lower-case key shiny.
            h.server.dispatch(steve, "de create money Shiny 2,5");
            assertTrue(h.printed("[to Steve] [Marché] Offre créée."));
            YamlConfiguration config = h.file("config.yml");
            assertEquals("GOLD_INGOT", config.getString("money-offers.shiny.input.material"));
            assertEquals(5, config.getInt("money-offers.shiny.input.amount"));
            assertEquals(2.5, config.getDouble("money-offers.shiny.reward-money", 0));

            // An item template needs its reward in the off hand, so this first try is refused. The
            // second try takes the diamonds as output and the gold still in the main hand as
            // input.
            h.server.dispatch(steve, "de create item swap");
            assertTrue(h.printed("[to Steve] [Marché] Tiens la récompense dans la seconde main."));
            steve.getInventory().setItemInOffHand(new org.bukkit.inventory.ItemStack(Material.DIAMOND, 2));
            h.server.dispatch(steve, "de create item swap");
            config = h.file("config.yml");
            assertEquals("DIAMOND", config.getString("rare-offers.swap.output.material"));
            assertEquals(2, config.getInt("rare-offers.swap.output.amount"));
            assertEquals("GOLD_INGOT", config.getString("rare-offers.swap.input.material"));

            h.take();
            // Both are refused: wheat already names a template and free is not a number; the
            // refused id is never written to the config.
            h.server.dispatch(steve, "de create money wheat 3");
            h.server.dispatch(steve, "de create money other free");
            assertEquals(2, h.take().stream().filter(line -> line.contains("Création impossible")).count());
            assertNull(h.file("config.yml").get("money-offers.other"));
            // Alex joins with empty hands, so the command asks for the requested item in the main
            // hand.
            h.server.dispatch(h.server.join("Alex", "op"), "de create money other 3");
            assertTrue(h.printed("[to Alex] [Marché] Tiens l'objet demandé dans la main principale."));
        }
    }

    @Test
    void deleteRemovesTheTemplateFromConfig() throws Exception {
        try (Harness h = new Harness(dir)) {
            h.server.dispatch(h.server.console, "de delete ender-pearl");
            assertTrue(h.printed("[to CONSOLE] [Marché] Offre supprimée."));
            assertNull(h.file("config.yml").get("rare-offers.ender-pearl"));
            h.server.dispatch(h.server.console, "de delete ender-pearl");
            assertTrue(h.printed("[to CONSOLE] [Marché] Offre introuvable."));
        }
    }

    @Test
    void activatePutsTheTemplateLiveInASlotInsideTheMenu() throws Exception {
        try (Harness h = new Harness(dir)) {
            h.server.dispatch(h.server.console, "de activate gold 20");
            assertEquals("gold", h.plugin().getOfferManager().getOfferBySlot(20).getId());
            assertEquals("gold", h.file("trades.yml").getString("offers.20.id"));
            StandInPlayer steve = h.server.join("Steve");
            h.server.dispatch(steve, "de");
            assertEquals(Material.GOLD_INGOT, steve.getOpenInventory().getTopInventory().getItem(20).getType());
            h.take();
            // Slot 54 is one past the last slot of the 54-slot menu, and nope names no template,
            // so both print the invalid id or slot message.
            h.server.dispatch(h.server.console, "de activate gold 54");
            h.server.dispatch(h.server.console, "de activate nope 21");
            assertEquals(2, h.take().stream().filter(line -> line.contains("ID ou slot invalide.")).count());
            assertNull(h.plugin().getOfferManager().getOfferBySlot(54));
        }
    }

    @Test
    void tabCompletesSubcommandsTypesAndIds() throws Exception {
        try (Harness h = new Harness(dir)) {
            StandInPlayer steve = h.server.join("Steve");
            assertEquals(List.of("refresh", "reload"), h.server.tabComplete(steve, "de re"));
            // The full command name completes the same way; the trailing space asks for the next
            // argument, the template type.
            assertEquals(List.of("money", "item"), h.server.tabComplete(steve, "dailyexchange create "));
            // An upper-case E still matches ids beginning with e.
            assertEquals(List.of("experience", "ender-pearl"), h.server.tabComplete(steve, "de activate E"));
            assertFalse(h.server.tabComplete(steve, "de delete ").isEmpty());
            // list takes no argument, so anything typed after it gets no suggestions.
            assertEquals(List.of(), h.server.tabComplete(steve, "de list x"));
        }
    }
}
