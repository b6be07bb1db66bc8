/*
 * Opens the menu and clicks offers as players through the Harness. It checks inventories by
 * counting items, balances through the server's economy, the printed chat and sound lines, and the
 * rows the DatabaseManager returns. Clicks use raw slots: 0 to 53 are the 54-slot menu, and higher
 * numbers fall in the player's own inventory.
 */
package com.nornevia.ucexchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornevia.ucexchange.exchange.ActiveOffer;
import com.nornevia.ucexchange.menu.ExchangeMenu;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** Jobs 3 to 6: opening the menu, money and item trades, and the menu's protection. */
class MarketTest {
    @TempDir
    Path dir;

    @Test
    void menuShowsEachOfferWithLoreAndTheInfoClock() throws Exception {
        try (Harness h = new Harness(dir)) {
            // With 70 wheat, a wheat offer asking 32 shows 70 / 32 = 2 trades, and any other offer
            // shows 0.
            StandInPlayer steve = h.give(h.server.join("Steve"), Material.WHEAT, 70);
            h.server.dispatch(steve, "de");
            Inventory menu = steve.getOpenInventory().getTopInventory();
            assertInstanceOf(ExchangeMenu.ExchangeMenuHolder.class, menu.getHolder());
            assertEquals(54, menu.getSize());
            List<ActiveOffer> offers = h.plugin().getOfferManager().getActiveOffers();
            assertEquals(10, offers.size());
            for (ActiveOffer offer : offers) {
                ItemStack icon = menu.getItem(offer.getSlot());
                assertEquals(offer.getIconMaterial(), icon.getType());
                // Colour codes are stripped so the lore compares as plain text.
                List<String> lore = icon.getItemMeta().getLore().stream().map(ChatColor::stripColor).toList();
                assertTrue(lore.get(0).startsWith("Give: " + offer.getInputAmount() + "x "), lore.toString());
                assertTrue(lore.get(1).startsWith("Receive: "));
                int trades = offer.getInputMaterial() == Material.WHEAT ? 70 / offer.getInputAmount() : 0;
                assertEquals("You can make: " + trades + " trade(s)", lore.get(3));
                assertEquals("ID: " + offer.getId(), lore.get(6));
            }
            // Slot 49 is the middle of the bottom row, slots 45 to 53.
            ItemStack clock = menu.getItem(49);
            assertEquals(Material.CLOCK, clock.getType());
            assertEquals("Last rotation: " + h.plugin().getOfferManager().getFormattedLastRotation(),
                ChatColor.stripColor(clock.getItemMeta().getLore().get(0)));
            // Slot 0 holds a grey glass pane rather than an offer.
            assertEquals(Material.GRAY_STAINED_GLASS_PANE, menu.getItem(0).getType());
        }
    }

    @Test
    void menuRefusesTheConsoleAndPlayersWithoutPermission() throws Exception {
        try (Harness h = new Harness(dir)) {
            h.server.dispatch(h.server.console, "de open");
            assertTrue(h.printed("[to CONSOLE] [Marché] Cette commande est réservée aux joueurs."));
            // The leading minus makes Bob join without ucexchange.use.
            StandInPlayer bob = h.server.join("Bob", "-ucexchange.use");
            h.server.dispatch(bob, "de");
            assertTrue(h.printed("[to Bob] [Marché] Tu n'as pas la permission."));
            // A refused player gets no menu at all.
            assertNull(bob.getOpenInventory());
        }
    }

    @Test
    void moneyTradesOneByClickAllByShiftClickAndNoneWithoutItems() throws Exception {
        try (Harness h = new Harness(dir)) {
            StandInPlayer steve = h.atMarket("Steve", "wheat", 10, Material.WHEAT, 100);
            // A plain click makes one trade: 100 − 32 = 68 wheat left and 10$ paid.
            h.server.click(steve, 10, false);
            assertEquals(68, Harness.count(steve, Material.WHEAT));
            assertEquals(10, h.server.vault.getBalance(steve));
            assertTrue(h.printed("[to Steve] [Marché] Tu as échangé 32x Wheat contre 10$."));
            assertTrue(h.printed("[sound to Steve] ENTITY_EXPERIENCE_ORB_PICKUP"));
            // Shift-click makes as many trades as the wheat allows: 68 / 32 = 2, leaving 4 wheat
            // and adding 20$ for a total of 30$.
            h.server.click(steve, 10, true);
            assertEquals(4, Harness.count(steve, Material.WHEAT));
            assertEquals(30, h.server.vault.getBalance(steve));
            h.take();
            // Four wheat are short of 32, so nothing changes and the refusal sound plays.
            h.server.click(steve, 10, true);
            assertTrue(h.printed("[to Steve] [Marché] Tu n'as pas assez d'objets pour cet échange."));
            assertTrue(h.printed("[sound to Steve] ENTITY_VILLAGER_NO"));
            assertEquals(4, Harness.count(steve, Material.WHEAT));
            assertEquals(30, h.server.vault.getBalance(steve));
            // Rows may be written after the click returns, so the test polls for both before
            // reading them.
            Harness.await(() -> h.plugin().getDatabaseManager().getRecentTransactions(10).size() == 2);
            assertEquals(List.of("Steve | wheat x2 | 64 WHEAT -> 20.0$", "Steve | wheat x1 | 32 WHEAT -> 10.0$"),
                h.plugin().getDatabaseManager().getRecentTransactions(10));
        }
    }

    @Test
    void shiftClickMakesOneTradeWhenMaxIsOff() throws Exception {
        // With shift-click max off, a shift-click makes a single trade: 100 − 32 = 68.
        try (Harness h = new Harness(dir, "general.shift-click-trades-max", false)) {
            StandInPlayer steve = h.atMarket("Steve", "wheat", 10, Material.WHEAT, 100);
            h.server.click(steve, 10, true);
            assertEquals(68, Harness.count(steve, Material.WHEAT));
        }
    }

    @Test
    void refusedDepositGivesTheItemsBack() throws Exception {
        // A reward of −5 makes the deposit fail, and the trade must hand the three bones back with
        // the balance still 0.
        try (Harness h = new Harness(dir, "money-offers.broken.input.material", "BONE", "money-offers.broken.reward-money", -5)) {
            StandInPlayer steve = h.atMarket("Steve", "broken", 10, Material.BONE, 3);
            h.server.click(steve, 10, false);
            assertEquals(3, Harness.count(steve, Material.BONE));
            assertEquals(0, h.server.vault.getBalance(steve));
            assertTrue(h.printed("[to Steve] [Marché] La transaction a échoué, tes objets t'ont été rendus."));
        }
    }

    @Test
    void itemTradeGivesTheRewardAndDropsWhatDoesNotFit() throws Exception {
        try (Harness h = new Harness(dir)) {
            // The ender-pearl template takes 32 bones and gives 4 ender pearls.
            StandInPlayer steve = h.atMarket("Steve", "ender-pearl", 29, Material.BONE, 32);
            h.server.click(steve, 29, false);
            assertEquals(0, Harness.count(steve, Material.BONE));
            assertEquals(4, Harness.count(steve, Material.ENDER_PEARL));
            assertTrue(h.printed("Tu as échangé 32x Bone contre 4x Ender Pearl."));

            // 64 bones fill one slot and 35 × 64 dirt fills the other 35 of the 36 storage slots.
            // After the trade the bones still hold their slot at 32, so the pearls cannot fit and
            // are dropped.
            StandInPlayer alex = h.give(h.give(h.server.join("Alex"), Material.BONE, 64), Material.DIRT, 35 * 64);
            h.server.dispatch(alex, "de");
            h.server.click(alex, 29, false);
            assertEquals(32, Harness.count(alex, Material.BONE));
            assertEquals(0, Harness.count(alex, Material.ENDER_PEARL));
            // Matches the server's line for an item dropped in the world.
            assertTrue(h.printed("] ENDER_PEARL x4"));
            assertTrue(h.printed("[to Alex] [Marché] Ton inventaire est plein : le reste est tombé à tes pieds."));
        }
    }

    @Test
    void itemTradeIsRefusedBeforeTakingAnythingWhenLeftoversAreNotDropped() throws Exception {
        // With drops off, the full inventory is found before any bone is taken, so all 64 remain.
        try (Harness h = new Harness(dir, "general.drop-leftover-items", false)) {
            h.server.dispatch(h.server.console, "de activate ender-pearl 29");
            StandInPlayer alex = h.give(h.give(h.server.join("Alex"), Material.BONE, 64), Material.DIRT, 35 * 64);
            h.server.dispatch(alex, "de");
            h.server.click(alex, 29, false);
            assertEquals(64, Harness.count(alex, Material.BONE));
            assertTrue(h.printed("[to Alex] [Marché] Ton inventaire est plein."));
            assertFalse(h.printed("[drop at"));
        }
    }

    @Test
    void menuClicksAndDragsAreCancelledButOwnInventoryClicksPass() throws Exception {
        try (Harness h = new Harness(dir)) {
            StandInPlayer steve = h.server.join("Steve");
            h.server.dispatch(steve, "de");
            // Slot 0 is a filler pane and 49 the clock; clicks on both are cancelled.
            assertTrue(h.server.click(steve, 0, false).isCancelled());
            assertTrue(h.server.click(steve, 49, false).isCancelled());
            // Raw slot 59 lies in the player's own inventory, so a plain click there passes.
            // Shift-click and double-click can move items into or out of the menu, so both are
            // cancelled.
            assertFalse(h.server.click(steve, 54 + 5, false).isCancelled());
            assertTrue(h.server.click(steve, 54 + 5, true).isCancelled());
            assertTrue(h.server.click(steve, 54 + 5, ClickType.DOUBLE_CLICK).isCancelled());
            // Any drag while the menu is open is cancelled.
            assertTrue(h.server.drag(steve).isCancelled());
        }
    }
}
