/*
 * Records exchange transactions in one SQL table and reads recent ones back, using SQLite by
 * default or MySQL when the config selects it. initialize must run first: it builds the JDBC URL
 * and credentials from config and creates the table and indexes, and every later call opens a
 * fresh connection from those fields. Inserts are queued to a single background daemon thread so
 * the caller never waits, while the recent-rows query runs on the calling thread. shutdown stops
 * that thread after giving queued inserts up to five seconds to finish.
 */
package com.nornevia.ucexchange.storage;

import com.nornevia.ucexchange.UCExchangePlugin;
import com.nornevia.ucexchange.exchange.ActiveOffer;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class DatabaseManager {
    private final UCExchangePlugin plugin;
    /**
     * One worker thread means inserts run one at a time in the order they were submitted; as a
     * daemon it does not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "UCExchange-Database");
        t.setDaemon(true);
        return t;
    });
    /**
     * Set by initialize and read by every connection() call, so nothing else works until
     * initialize has run.
     */
    private String jdbcUrl;
    private String username;
    private String password;

    public DatabaseManager(UCExchangePlugin plugin) { this.plugin = plugin; }

    public void initialize() {
        // The type is upper-cased, so "mysql" selects MySQL too; any other value, including an
        // unknown one, falls back to SQLite.
        String type = plugin.getConfig().getString("storage.type", "SQLITE").toUpperCase();
        if ("MYSQL".equals(type)) {
            String host = plugin.getConfig().getString("storage.mysql.host", "127.0.0.1");
            int port = plugin.getConfig().getInt("storage.mysql.port", 3306);
            String database = plugin.getConfig().getString("storage.mysql.database", "ucexchange");
            username = plugin.getConfig().getString("storage.mysql.username", "root");
            password = plugin.getConfig().getString("storage.mysql.password", "");
            jdbcUrl = "jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=" + plugin.getConfig().getBoolean("storage.mysql.use-ssl", false) + "&serverTimezone=UTC&allowPublicKeyRetrieval=true&characterEncoding=utf8";
        } else {
            // The SQLite file name from config is resolved inside the plugin's data folder and
            // made absolute for the URL.
            File db = new File(plugin.getDataFolder(), plugin.getConfig().getString("storage.sqlite.file", "ucexchange.db"));
            jdbcUrl = "jdbc:sqlite:" + db.getAbsolutePath();
            // SQLite takes no credentials, so empty strings are passed to DriverManager.
            username = "";
            password = "";
        }
        try (Connection c = connection(); Statement s = c.createStatement()) {
            // The auto-increment keyword differs between the two dialects and is chosen from the
            // URL prefix; output_material is left nullable because logExchange writes null when a
            // trade has no item output.
            s.executeUpdate("CREATE TABLE IF NOT EXISTS ucexchange_transactions (id INTEGER PRIMARY KEY " + (jdbcUrl.startsWith("jdbc:mysql") ? "AUTO_INCREMENT" : "AUTOINCREMENT") + ", created_at BIGINT NOT NULL, player_uuid VARCHAR(36) NOT NULL, player_name VARCHAR(32) NOT NULL, offer_id VARCHAR(128) NOT NULL, offer_type VARCHAR(16) NOT NULL, trades_count INTEGER NOT NULL, input_material VARCHAR(64) NOT NULL, input_amount INTEGER NOT NULL, money_reward DOUBLE NOT NULL, output_material VARCHAR(64), output_amount INTEGER NOT NULL, server_name VARCHAR(128))");
            // IF NOT EXISTS makes the table and index creation a no-op on every start after the
            // first.
            s.executeUpdate("CREATE INDEX IF NOT EXISTS idx_ucx_player ON ucexchange_transactions(player_uuid)");
            s.executeUpdate("CREATE INDEX IF NOT EXISTS idx_ucx_offer ON ucexchange_transactions(offer_id)");
            s.executeUpdate("CREATE INDEX IF NOT EXISTS idx_ucx_created ON ucexchange_transactions(created_at)");
        } catch (SQLException e) {
            plugin.getLogger().severe("Database initialization failed: " + e.getMessage());
            // The failure is rethrown unchecked so it propagates out of initialize instead of
            // leaving the manager running with no table.
            throw new IllegalStateException(e);
        }
    }

    /**
     * No pooling: each call opens a new connection, and callers close it through
     * try-with-resources.
     */
    private Connection connection() throws SQLException { return DriverManager.getConnection(jdbcUrl, username, password); }

    /**
     * Returns immediately. The player, offer and config are read on the database thread when the
     * task runs, so the timestamp is the insert time, not the call time. A failed insert is only
     * logged and that row is lost; output may be null.
     */
    public void logExchange(Player player, ActiveOffer offer, int trades, int totalInput, double money, Material output, int totalOutput) {
        executor.execute(() -> {
            String sql = "INSERT INTO ucexchange_transactions(created_at,player_uuid,player_name,offer_id,offer_type,trades_count,input_material,input_amount,money_reward,output_material,output_amount,server_name) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
            try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setLong(1, Instant.now().toEpochMilli());
                ps.setString(2, player.getUniqueId().toString());
                ps.setString(3, player.getName());
                ps.setString(4, offer.getId());
                ps.setString(5, offer.getType().name());
                ps.setInt(6, trades);
                ps.setString(7, offer.getInputMaterial().name());
                ps.setInt(8, totalInput);
                ps.setDouble(9, money);
                ps.setString(10, output == null ? null : output.name());
                ps.setInt(11, totalOutput);
                // The server name is read from config at insert time and defaults to "default".
                ps.setString(12, plugin.getConfig().getString("server-name", "default"));
                ps.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().warning("Could not save transaction: " + e.getMessage());
            }
        });
    }

    /**
     * Blocks the caller and returns one readable line per row, newest first by id. On an SQL error
     * it returns the lines read so far plus one error line instead of throwing.
     */
    public List<String> getRecentTransactions(int limit) {
        List<String> rows = new ArrayList<>();
        String sql = "SELECT created_at,player_name,offer_id,trades_count,input_material,input_amount,money_reward,output_material,output_amount FROM ucexchange_transactions ORDER BY id DESC LIMIT ?";
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            // The limit is clamped to 1..100, e.g. 0 becomes 1, 250 becomes 100 and 20 stays 20.
            ps.setInt(1, Math.max(1, Math.min(limit, 100)));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // A positive money reward is shown as money, otherwise the item output is
                    // shown, e.g. 64 STONE for 12.5 gives "... | 64 STONE -> 12.5$".
                    rows.add(rs.getString("player_name") + " | " + rs.getString("offer_id") + " x" + rs.getInt("trades_count") + " | " + rs.getInt("input_amount") + " " + rs.getString("input_material") + (rs.getDouble("money_reward") > 0 ? " -> " + rs.getDouble("money_reward") + "$" : " -> " + rs.getInt("output_amount") + " " + rs.getString("output_material")));
                }
            }
        } catch (SQLException e) {
            rows.add("Erreur DB: " + e.getMessage());
        }
        return rows;
    }

    public void shutdown() {
        executor.shutdown();
        // The awaitTermination result is ignored, so inserts still pending after five seconds are
        // abandoned; on interrupt the thread's interrupt flag is restored.
        try { executor.awaitTermination(5, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
}
