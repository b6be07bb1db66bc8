/*
 * Queries a remote version API for a newer plugin build and tells admins about it. checkNowAsync
 * starts a background fetch that lists the project's versions filtered by loader and game version,
 * picks the newest suitable entry, compares its version number with the running plugin version and
 * logs the outcome. The chosen entry and an update flag are kept in volatile fields, and
 * notifyPlayer, called at player join, reads whatever the last successful check stored; before any
 * check succeeds it sends nothing.
 */
package com.nornevia.ucexchange.update;

import com.nornevia.ucexchange.UCExchangePlugin;
import com.nornevia.ucexchange.util.ColorUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public final class UpdateChecker {
    private final UCExchangePlugin plugin;
    private final HttpClient httpClient;

    /**
     * Written by the async check and read from player tasks; volatile makes the latest write
     * visible across threads. A check that finds nothing leaves earlier values in place.
     */
    private volatile LatestVersionInfo latestVersion;
    private volatile boolean updateAvailable;

    public UpdateChecker(UCExchangePlugin plugin) {
        this.plugin = plugin;
        this.httpClient = HttpClient.newHttpClient();
    }

    public void checkNowAsync() {
        // When disabled no request is made, so the fields stay null and false and notifyPlayer
        // never sends anything.
        if (!plugin.getConfig().getBoolean("update-checker.enabled", true)) {
            return;
        }

        // The blocking HTTP call runs off the main server thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::checkNow);
    }

    /**
     * Every failure, including HTTP status errors and malformed JSON, is caught and logged here,
     * so the async task never throws.
     */
    private void checkNow() {
        try {
            LatestVersionInfo latest = fetchLatestVersion();
            if (latest == null) {
                plugin.getLogger().warning("Update check failed: no compatible Modrinth version was found.");
                return;
            }

            this.latestVersion = latest;

            String currentVersion = plugin.getDescription().getVersion();
            // Only a strictly greater remote version sets the flag; an equal or older one clears
            // it.
            this.updateAvailable = compareVersions(latest.versionNumber(), currentVersion) > 0;

            if (updateAvailable) {
                plugin.getLogger().warning("A new UCExchange update is available: " + currentVersion + " -> " + latest.versionNumber());
                plugin.getLogger().warning("Download: " + latest.fileUrl());
            } else {
                plugin.getLogger().info("UCExchange is up to date (" + currentVersion + ").");
            }
        } catch (Exception exception) {
            plugin.getLogger().warning("Failed to check Modrinth updates: " + exception.getMessage());
        }
    }

    private LatestVersionInfo fetchLatestVersion() throws IOException, InterruptedException {
        String projectSlug = plugin.getConfig().getString("update-checker.project-slug", "ucexchange");
        String loader = plugin.getConfig().getString("update-checker.loader", "paper");
        // A blank config value means the game version is detected from the running server.
        String minecraftVersion = plugin.getConfig().getString("update-checker.minecraft-version", "").trim();

        if (minecraftVersion.isEmpty()) {
            minecraftVersion = resolveMinecraftVersion();
        }

        String encodedSlug = URLEncoder.encode(projectSlug, StandardCharsets.UTF_8);
        // The filters are sent as URL-encoded JSON arrays, e.g. loader paper becomes the encoded
        // form of ["paper"].
        String encodedLoaders = URLEncoder.encode("[\"" + loader + "\"]", StandardCharsets.UTF_8);
        String encodedVersions = URLEncoder.encode("[\"" + minecraftVersion + "\"]", StandardCharsets.UTF_8);

        String apiUrl = plugin.getConfig().getString("update-checker.api-url", "https://api.modrinth.com/v2");
        String url = apiUrl + "/project/" + encodedSlug + "/version"
                + "?loaders=" + encodedLoaders
                + "&game_versions=" + encodedVersions
                + "&include_changelog=false";

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("User-Agent", "UCExchange/" + plugin.getDescription().getVersion() + " (Modrinth Update Checker)")
                .GET()
                .build();

        HttpResponse<String> response = this.httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 becomes an IOException, which checkNow catches and logs.
        if (response.statusCode() != 200) {
            throw new IOException("HTTP " + response.statusCode());
        }

        // The body must be a JSON array; any other shape throws here and is likewise caught in
        // checkNow.
        JsonArray array = JsonParser.parseString(response.body()).getAsJsonArray();
        List<LatestVersionInfo> versions = new ArrayList<>();

        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }

            JsonObject obj = element.getAsJsonObject();
            String status = getString(obj, "status");
            String versionType = getString(obj, "version_type");
            String versionNumber = getString(obj, "version_number");
            String datePublishedRaw = getString(obj, "date_published");
            // Entries without a version number or publish date are skipped. A missing type or
            // status becomes "unknown", which matches neither preference filter, so such entries
            // can only be picked by the final fallback.
            if (versionNumber == null || datePublishedRaw == null) {
                continue;
            }

            Instant datePublished;
            try {
                // The date must parse as an ISO-8601 instant; any other form skips the entry.
                datePublished = Instant.parse(datePublishedRaw);
            } catch (Exception ignored) {
                continue;
            }

            // Use the primary file if one is marked, otherwise the first file listed
            JsonArray files = obj.has("files") && obj.get("files").isJsonArray() ? obj.getAsJsonArray("files") : new JsonArray();
            String fileUrl = null;
            String fileName = null;
            for (JsonElement fileElement : files) {
                if (!fileElement.isJsonObject()) {
                    continue;
                }
                JsonObject fileObj = fileElement.getAsJsonObject();
                boolean primary = fileObj.has("primary") && fileObj.get("primary").getAsBoolean();
                String candidateUrl = getString(fileObj, "url");
                String candidateName = getString(fileObj, "filename");
                if (fileUrl == null) {
                    fileUrl = candidateUrl;
                    fileName = candidateName;
                }
                if (primary) {
                    fileUrl = candidateUrl;
                    fileName = candidateName;
                    break;
                }
            }

            versions.add(new LatestVersionInfo(
                    versionNumber,
                    versionType == null ? "unknown" : versionType,
                    status == null ? "unknown" : status,
                    datePublished,
                    fileUrl == null ? "" : fileUrl,
                    fileName == null ? "" : fileName
            ));
        }

        // Prefer the newest listed release, then any listed version, then any version at all
        LatestVersionInfo latestRelease = versions.stream()
                .filter(v -> "listed".equalsIgnoreCase(v.status()))
                .filter(v -> "release".equalsIgnoreCase(v.versionType()))
                .max(Comparator.comparing(LatestVersionInfo::datePublished))
                .orElse(null);

        if (latestRelease != null) {
            return latestRelease;
        }

        LatestVersionInfo latestListed = versions.stream()
                .filter(v -> "listed".equalsIgnoreCase(v.status()))
                .max(Comparator.comparing(LatestVersionInfo::datePublished))
                .orElse(null);

        if (latestListed != null) {
            return latestListed;
        }

        // Returns null only when no entry survived parsing, e.g. an empty array, which checkNow
        // logs as a warning.
        return versions.stream()
                .max(Comparator.comparing(LatestVersionInfo::datePublished))
                .orElse(null);
    }

    /**
     * First calls Bukkit.getMinecraftVersion by reflection, since the running API may not have it,
     * and any failure falls through. Then it uses the Bukkit version text before its first dash,
     * e.g. "1.20.4-R0.1-SNAPSHOT" gives "1.20.4", and finally a fixed fallback string.
     */
    private String resolveMinecraftVersion() {
        try {
            Object result = Bukkit.class.getMethod("getMinecraftVersion").invoke(null);
            if (result instanceof String version && !version.isBlank()) {
                return version;
            }
        } catch (Exception ignored) {
        }

        String bukkitVersion = Bukkit.getBukkitVersion();
        if (bukkitVersion != null && !bukkitVersion.isBlank()) {
            int dashIndex = bukkitVersion.indexOf('-');
            // Requiring dashIndex > 0 means a string that starts with a dash is kept whole, only
            // trimmed.
            if (dashIndex > 0) {
                return bukkitVersion.substring(0, dashIndex).trim();
            }
            return bukkitVersion.trim();
        }

        return "1.21.1";
    }

    /**
     * Sends nothing unless a newer version was found, join notices are enabled in config and the
     * player passes the permission check.
     */
    public void notifyPlayer(Player player) {
        if (!updateAvailable || latestVersion == null) {
            return;
        }

        if (!plugin.getConfig().getBoolean("update-checker.notify-admins-on-join", true)) {
            return;
        }

        String permission = plugin.getConfig().getString("update-checker.admin-permission", "ucexchange.admin");
        // A null or blank permission lets every player through; otherwise the player needs that
        // permission or operator status.
        if (permission != null && !permission.isBlank() && !player.hasPermission(permission) && !player.isOp()) {
            return;
        }

        player.sendMessage(ColorUtil.color("&8[&6UCExchange&8] &eA new update is available: &f" + plugin.getDescription().getVersion() + " &7-> &a" + latestVersion.versionNumber()));
        player.sendMessage(ColorUtil.color("&8[&6UCExchange&8] &7Download: &b" + latestVersion.fileUrl()));
    }

    /**
     * Compares dot-separated numeric segments left to right, and a missing segment counts as 0.
     * For example "1.2.10" against "1.2.9" is positive because 10 > 9, "1.2" against "1.2.0" is 0,
     * and "v1.3.0-beta" against "1.3.0" is 0 because the suffix is stripped first.
     */
    private static int compareVersions(String latest, String current) {
        String[] latestParts = sanitizeVersion(latest).split("\\.");
        String[] currentParts = sanitizeVersion(current).split("\\.");

        int max = Math.max(latestParts.length, currentParts.length);
        for (int i = 0; i < max; i++) {
            int latestNum = i < latestParts.length ? parsePart(latestParts[i]) : 0;
            int currentNum = i < currentParts.length ? parsePart(currentParts[i]) : 0;
            if (latestNum != currentNum) {
                return Integer.compare(latestNum, currentNum);
            }
        }

        return 0;
    }

    /**
     * Null or blank becomes "0". Otherwise one leading v or V is removed and everything from the
     * first '-' and then the first '+' is cut, e.g. "v2.1.0+build5" becomes "2.1.0".
     */
    private static String sanitizeVersion(String version) {
        if (version == null || version.isBlank()) {
            return "0";
        }

        String cleaned = version.trim();
        if (cleaned.startsWith("v") || cleaned.startsWith("V")) {
            cleaned = cleaned.substring(1);
        }

        int dashIndex = cleaned.indexOf('-');
        if (dashIndex >= 0) {
            cleaned = cleaned.substring(0, dashIndex);
        }

        int plusIndex = cleaned.indexOf('+');
        if (plusIndex >= 0) {
            cleaned = cleaned.substring(0, plusIndex);
        }

        return cleaned;
    }

    /**
     * Non-digit characters are dropped before parsing, e.g. "b7" gives 7. A part with no digits,
     * or too many digits to fit an int, gives 0.
     */
    private static int parsePart(String part) {
        try {
            String onlyDigits = part.replaceAll("[^0-9]", "");
            if (onlyDigits.isEmpty()) {
                return 0;
            }
            return Integer.parseInt(onlyDigits);
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Returns null when the key is absent or holds JSON null, so callers can treat both cases
     * alike.
     */
    private static String getString(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        return object.get(key).getAsString();
    }

    private static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * An immutable snapshot of one chosen remote version; fileUrl and fileName are empty strings
     * when the entry listed no file.
     */
    public record LatestVersionInfo(
            String versionNumber,
            String versionType,
            String status,
            Instant datePublished,
            String fileUrl,
            String fileName
    ) {}
}
