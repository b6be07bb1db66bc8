/*
 * Each Harness starts a WebStandIns web server that serves the given version list. It then writes
 * config.yml from the bundled resource, with both URLs aimed at that server's port and any
 * overrides applied. Only after that does it load plugin.yml from the test class path and enable
 * the plugin, so the plugin starts on that file. Tests read output through take and printed and
 * files through file, and close stops the server and then the web server.
 */
package com.nornevia.ucexchange;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.WebStandIns;

/**
 * Hosts the plug-in from the class path in the stand-in server, as a server hosts it from its jar, with the update
 * check and the webhook pointed at the loopback stand-ins.
 */
final class Harness implements AutoCloseable {
    final StandInServer server;
    final WebStandIns web;
    final File dataFolder;

    Harness(Path dir, Object... settings) throws IOException {
        // Default setup: an economy is present and the update check serves the bundled version
        // list.
        this(dir, true, resource("modrinth-versions.json"), settings);
    }

    Harness(Path dir, boolean economy, String versions, Object... settings) throws IOException {
        web = new WebStandIns(0, versions);
        server = new StandInServer(dir.toFile(), economy);
        dataFolder = new File(dir.toFile(), "plugins/UCExchange");
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(resource("config.yml"));
        config.set("update-checker.api-url", "http://127.0.0.1:" + web.port() + "/v2");
        config.set("webhook.url", "http://127.0.0.1:" + web.port() + "/webhook");
        // Overrides come as flat key and value pairs, so the settings
        // "general.rotation-check-seconds", 1 set that key to 1; an odd count throws.
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        config.save(new File(dataFolder, "config.yml"));
        ClassLoader loader = Harness.class.getClassLoader();
        server.loadPlugin(loader, loader.getResource("plugin.yml"));
        server.enablePlugins();
    }

    static String resource(String name) throws IOException {
        // A missing resource fails here with a NullPointerException rather than later inside the
        // parser.
        try (InputStream in = Objects.requireNonNull(Harness.class.getClassLoader().getResourceAsStream(name))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    UCExchangePlugin plugin() {
        return (UCExchangePlugin) server.getPlugin("UCExchange");
    }

    YamlConfiguration file(String name) {
        // Loads a fresh copy on every call, so it sees whatever the plugin has saved since start.
        return YamlConfiguration.loadConfiguration(new File(dataFolder, name));
    }

    StandInPlayer give(StandInPlayer player, Material material, int amount) {
        player.getInventory().addItem(new ItemStack(material, amount));
        return player;
    }

    /** A player holding amount of material, with the template live in slot and the menu open. */
    StandInPlayer atMarket(String name, String template, int slot, Material material, int amount) {
        // The template is activated from the console first, so it is live before the player opens
        // the menu.
        server.dispatch(server.console, "de activate " + template + " " + slot);
        StandInPlayer player = give(server.join(name), material, amount);
        server.dispatch(player, "de");
        return player;
    }

    static int count(StandInPlayer player, Material material) {
        return Arrays.stream(player.getInventory().getContents()).filter(item -> item != null && item.getType() == material)
            .mapToInt(ItemStack::getAmount).sum();
    }

    /** The printed lines since the last call, which clears them. */
    List<String> take() {
        // Output can arrive from other threads, as with the awaited update check, so every read of
        // the shared list locks it.
        synchronized (server.printed) {
            List<String> lines = new ArrayList<>(server.printed);
            server.printed.clear();
            return lines;
        }
    }

    boolean printed(String fragment) {
        synchronized (server.printed) {
            return server.printed.stream().anyMatch(line -> line.contains(fragment));
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, which is about five seconds. It then checks once
        // more, so a condition that is still false fails with "timed out".
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    @Override
    public void close() {
        server.stop();
        web.stop();
    }
}
