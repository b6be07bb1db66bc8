/*
 * Runs the update check and the webhook against the Harness's local web server. Update tests vary
 * the served version list and count scheduler ticks until admins hear of a newer release. Webhook
 * tests read the posts the web server recorded.
 */
package com.nornevia.ucexchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** Jobs 17 and 18: the Discord webhook and the update check, against the loopback stand-ins. */
class UpdateAndWebhookTest {
    /**
     * Serves 1.0.0 and 0.9, neither newer than the running 1.0.0, so no notice is due.
     */
    private static final String OLDER_AND_EQUAL = "[{\"project_id\":\"ucexchange\",\"version_number\":\"1.0.0\",\"version_type\":\"release\","
        + "\"status\":\"listed\",\"date_published\":\"2026-08-01T10:00:00Z\",\"loaders\":[\"paper\"],\"game_versions\":[\"1.21.1\"],\"files\":[]},"
        + "{\"project_id\":\"ucexchange\",\"version_number\":\"0.9\",\"version_type\":\"release\",\"status\":\"listed\","
        + "\"date_published\":\"2026-06-01T10:00:00Z\",\"loaders\":[\"paper\"],\"game_versions\":[\"1.21.1\"],\"files\":[]}]";

    @TempDir
    Path dir;

    @Test
    void adminsWhoJoinAreToldOfANewerVersionTwoSecondsLater() throws Exception {
        try (Harness h = new Harness(dir)) {
            // The version check finishes off the test thread, so the test waits for its console
            // line before anyone joins.
            Harness.await(() -> h.printed("A new UCExchange update is available: 1.0.0 -> 1.1.0"));
            // Alex holds ucexchange.admin, Carl is op and Bob has neither, so only Alex and Carl
            // are told.
            StandInPlayer alex = h.server.join("Alex", "ucexchange.admin");
            StandInPlayer carl = h.server.join("Carl", "op");
            StandInPlayer bob = h.server.join("Bob");
            // The notice comes 40 ticks after joining, which is two seconds at 20 ticks a second:
            // 39 ticks print nothing and the 40th prints it.
            for (int tick = 0; tick < 39; tick++) {
                h.server.scheduler.tick();
            }
            assertFalse(h.printed("[to Alex]"));
            h.server.scheduler.tick();
            assertTrue(h.printed("[to Alex] [UCExchange] A new update is available: 1.0.0 -> 1.1.0"));
            assertTrue(h.printed("[to Alex] [UCExchange] Download: http://127.0.0.1:8089/files/UCExchange-1.1.0.jar"));
            assertTrue(h.printed("[to Carl] [UCExchange] A new update is available"));
            assertFalse(h.printed("[to Bob]"));
        }
    }

    @Test
    void noNoticeWhenTheServedVersionIsNotNewer() throws Exception {
        try (Harness h = new Harness(dir, true, OLDER_AND_EQUAL, new Object[0])) {
            Harness.await(() -> h.printed("UCExchange is up to date (1.0.0)."));
            h.server.join("Alex", "op");
            // Sixty ticks pass the 40-tick notice delay with nothing sent.
            for (int tick = 0; tick < 60; tick++) {
                h.server.scheduler.tick();
            }
            assertFalse(h.printed("[to Alex]"));
        }
    }

    @Test
    void tradesAndAdminRotationsArePostedToTheWebhook() throws Exception {
        try (Harness h = new Harness(dir, "webhook.enabled", true)) {
            StandInPlayer steve = h.atMarket("Steve", "wheat", 10, Material.WHEAT, 64);
            // A shift-click with 64 wheat makes two trades, which the post shows as x2 and 20.00$.
            h.server.click(steve, 10, true);
            h.server.dispatch(h.server.console, "de refresh");
            // Posts are sent off the test thread, so the test waits for the rotation post before
            // searching the recorded posts.
            Harness.await(() -> h.web.posted.stream().anyMatch(post -> post.contains("Reason: `admin:CONSOLE`")));
            String trade = h.web.posted.stream().filter(post -> post.contains("**New trade**")).findFirst().orElseThrow();
            // The layout is checked only up to the timestamp, whose value changes from run to run.
            assertTrue(trade.startsWith("[webhook UCExchange Logs] **New trade**\nPlayer: `Steve`\nUUID: `" + steve.getUniqueId()
                + "`\nOffer: `wheat`\nType: `MONEY`\nTrades: `x2`\nInput: `64x WHEAT`\nOutput: `20.00$`\nTimestamp: `"), trade);
            String rotation = h.web.posted.stream().filter(post -> post.contains("admin:CONSOLE")).findFirst().orElseThrow();
            assertTrue(rotation.contains("Active offers:\n`slot 10` -> **"), rotation);
        }
    }

    @Test
    void nothingIsPostedWhenTheWebhookIsOff() throws Exception {
        try (Harness h = new Harness(dir)) {
            StandInPlayer steve = h.atMarket("Steve", "wheat", 10, Material.WHEAT, 64);
            h.server.click(steve, 10, false);
            h.server.dispatch(h.server.console, "de refresh");
            // Nothing signals that no post will come, so the test waits long enough for a stray
            // one to arrive.
            Thread.sleep(300);
            assertEquals(0, h.web.posted.size());
        }
    }
}
