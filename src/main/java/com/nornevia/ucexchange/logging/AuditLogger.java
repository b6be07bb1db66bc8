/*
 * Builds each entry from a bracketed timestamp, a bracketed category and the message, then appends
 * it as one UTF-8 line. Calls on one logger run one at a time, and an IOException becomes a
 * warning on the plugin's logger instead of reaching the caller.
 */
package com.nornevia.ucexchange.logging;

import com.nornevia.ucexchange.UCExchangePlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Appends admin actions and trades, one dated line each, to audit.log in the data folder.
 */
public final class AuditLogger {
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final UCExchangePlugin plugin;
    private final File file;

    public AuditLogger(UCExchangePlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "audit.log");
    }

    public synchronized void log(String category, String message) {
        String line = "[" + DATE_FORMATTER.format(LocalDateTime.now()) + "] [" + category + "] " + message + System.lineSeparator();
        try {
            // Makes the data folder first, so the append cannot fail on a missing parent
            // directory.
            Files.createDirectories(plugin.getDataFolder().toPath());
            Files.writeString(file.toPath(), line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException exception) {
            plugin.getLogger().warning("Unable to write audit.log: " + exception.getMessage());
        }
    }
}
