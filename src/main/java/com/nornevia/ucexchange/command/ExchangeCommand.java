/*
 * Handles the dailyexchange command and its tab completion. With no argument or "open", it opens
 * the menu for a player who holds ucexchange.use. Every other subcommand is matched
 * case-insensitively and checked by perm, which accepts either its own admin node or the umbrella
 * ucexchange.admin. Admin actions call OfferManager or DatabaseManager, and each successful change
 * is written to the AuditLogger. Every branch returns true, so Bukkit never prints the plugin.yml
 * usage; all feedback is built from config messages or literal text behind the configured prefix.
 */
package com.nornevia.ucexchange.command;

import com.nornevia.ucexchange.UCExchangePlugin;
import com.nornevia.ucexchange.exchange.OfferManager;
import com.nornevia.ucexchange.exchange.OfferTemplate;
import com.nornevia.ucexchange.menu.ExchangeMenu;
import com.nornevia.ucexchange.util.ColorUtil;

import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class ExchangeCommand implements CommandExecutor, TabCompleter {
    private final UCExchangePlugin plugin;
    private final OfferManager offers;
    private final ExchangeMenu menu;

    public ExchangeCommand(UCExchangePlugin plugin, OfferManager offers, ExchangeMenu menu) {
        this.plugin = plugin;
        this.offers = offers;
        this.menu = menu;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The length test comes first, so args[0] is only read when an argument exists.
        if (args.length == 0 || args[0].equalsIgnoreCase("open")) {
            if (sender instanceof Player player) {
                if (!player.hasPermission("ucexchange.use")) {
                    return msg(player, "messages.no-permission");
                }
                menu.open(player);
            } else {
                return msg(sender, "messages.player-only");
            }
            return true;
        }
        // Locale.ROOT keeps the matching independent of the server's default locale.
        String sub = args[0].toLowerCase(Locale.ROOT);
        // "refresh" and "rotate" are aliases for the same forced rotation.
        if (sub.equals("refresh") || sub.equals("rotate")) {
            if (!perm(sender, "ucexchange.admin.rotate")) {
                return true;
            }
            offers.forceRefreshByAdmin(sender.getName());
            plugin.getAuditLogger().log("ADMIN", sender.getName() + " rotated market");
            return msg(sender, "messages.refreshed");
        }
        if (sub.equals("reload")) {
            if (!perm(sender, "ucexchange.admin.reload")) {
                return true;
            }
            offers.reloadAndRefresh();
            plugin.getAuditLogger().log("ADMIN", sender.getName() + " reloaded config");
            return msg(sender, "messages.config-reloaded");
        }
        if (sub.equals("list")) {
            if (!perm(sender, "ucexchange.admin.view")) {
                return true;
            }
            sender.sendMessage(ColorUtil.color(prefix() + "&eOffres configurées :"));
            for (OfferTemplate t : offers.getAllTemplates()) {
                // MONEY templates are identified by enum name and show their money reward; every
                // other type shows its output amount and material.
                sender.sendMessage(ColorUtil.color("&8- &f" + t.getId() + " &7[" + t.getType() + "] &f" + t.getInputAmount() + "x " + t.getInputMaterial() + (t.getType().name().equals("MONEY") ? " &7→ &6" + t.getMoneyReward() + "$" : " &7→ &b" + t.getOutputAmount() + "x " + t.getOutputMaterial())));
            }
            return true;
        }
        if (sub.equals("logs")) {
            if (!perm(sender, "ucexchange.admin.logs")) {
                return true;
            }
            // A non-numeric count falls back to 10, as does a missing one; any integer, including
            // zero or a negative one, goes to getRecentTransactions unchanged.
            int limit = args.length > 1 ? parseInt(args[1], 10) : 10;
            sender.sendMessage(ColorUtil.color(prefix() + "&eDerniers échanges :"));
            for (String row : plugin.getDatabaseManager().getRecentTransactions(limit)) {
                sender.sendMessage(ColorUtil.color("&8- &7" + row));
            }
            return true;
        }

        if (sub.equals("delete")) {
            if (!perm(sender, "ucexchange.admin.edit")) {
                return true;
            }
            if (args.length < 2) {
                return usage(sender, "/de delete <id>");
            }
            // A false result from deleteTemplate is reported as an unknown offer, and nothing is
            // logged.
            if (!offers.deleteTemplate(args[1])) {
                return usage(sender, "&cOffre introuvable.");
            }
            plugin.getAuditLogger().log("ADMIN", sender.getName() + " deleted offer " + args[1]);
            sender.sendMessage(ColorUtil.color(prefix() + "&aOffre supprimée."));
            return true;
        }
        if (sub.equals("activate")) {
            if (!perm(sender, "ucexchange.admin.edit")) {
                return true;
            }
            if (args.length < 3) {
                return usage(sender, "/de activate <id> <slot>");
            }
            // A non-numeric slot becomes -1 and is still passed on, so activateTemplate alone
            // decides whether the id and slot are accepted.
            if (!offers.activateTemplate(args[1], parseInt(args[2], -1))) {
                return usage(sender, "&cID ou slot invalide.");
            }
            plugin.getAuditLogger().log("ADMIN", sender.getName() + " activated " + args[1] + " in slot " + args[2]);
            sender.sendMessage(ColorUtil.color(prefix() + "&aOffre activée immédiatement."));
            return true;
        }
        if (sub.equals("create")) {
            if (!perm(sender, "ucexchange.admin.edit")) {
                return true;
            }
            // Creation reads the sender's hands, so console senders are refused here after the
            // permission check.
            if (!(sender instanceof Player p)) {
                return msg(sender, "messages.player-only");
            }
            // Only money offers take a price argument
            if (args.length < 3 || (args.length < 4 && args[1].equalsIgnoreCase("money"))) {
                return usage(sender, "/de create money <id> <prix> ou /de create item <id>");
            }
            String type = args[1].toLowerCase(Locale.ROOT);
            String id = args[2];
            // The main-hand stack supplies the input material and amount: holding 16 wheat makes
            // an offer that takes 16 wheat.
            ItemStack main = p.getInventory().getItemInMainHand();
            if (main.getType() == Material.AIR) {
                return usage(sender, "&cTiens l'objet demandé dans la main principale.");
            }
            boolean ok;
            if (type.equals("money")) {
                // A comma decimal is accepted, so "2,5" becomes 2.5; an unparseable price becomes
                // -1 and is still handed to createMoneyOffer.
                double price = parseDouble(args[3], -1);
                ok = offers.createMoneyOffer(id, "&e" + friendly(main.getType()) + " → Argent", main.getType(), main.getAmount(), price);
            } else if (type.equals("item")) {
                // For item offers the off-hand stack is the reward, both material and amount.
                ItemStack off = p.getInventory().getItemInOffHand();
                if (off.getType() == Material.AIR) {
                    return usage(sender, "&cTiens la récompense dans la seconde main.");
                }
                ok = offers.createItemOffer(id, "&b" + friendly(main.getType()) + " → " + friendly(off.getType()), main.getType(), main.getAmount(), off.getType(), off.getAmount());
            } else {
                return usage(sender, "&cType: money ou item");
            }
            // A false result from either create call gives one shared message covering a duplicate
            // id or an invalid value.
            if (!ok) {
                return usage(sender, "&cCréation impossible : ID déjà utilisé ou valeur invalide.");
            }
            plugin.getAuditLogger().log("ADMIN", sender.getName() + " created offer " + id);
            sender.sendMessage(ColorUtil.color(prefix() + "&aOffre créée. Utilise &f/de activate " + id + " <slot>&a ou attends la rotation."));
            return true;
        }
        // Reached for any unrecognized subcommand.
        return usage(sender, "/de [open|list|logs|create|delete|activate|refresh|reload]");
    }

    /**
     * Sends the no-permission message itself and returns false, so callers only need to return
     * true.
     */
    private boolean perm(CommandSender s, String p) {
        if (!s.hasPermission(p) && !s.hasPermission("ucexchange.admin")) {
            msg(s, "messages.no-permission");
            return false;
        }
        return true;
    }

    /**
     * A missing or blank config message sends nothing; the result is always true, so callers can
     * return it directly.
     */
    private boolean msg(CommandSender s, String path) {
        String m = plugin.getConfig().getString(path, "");
        if (!m.isBlank()) {
            s.sendMessage(ColorUtil.color(prefix() + m));
        }
        return true;
    }

    /**
     * Unlike msg, sends the literal text given rather than looking up a config path.
     */
    private boolean usage(CommandSender s, String m) {
        s.sendMessage(ColorUtil.color(prefix() + m));
        return true;
    }

    private String prefix() {
        return plugin.getConfig().getString("messages.prefix", "");
    }

    /**
     * Any parse failure, such as a non-number or an out-of-range value, returns the caller's
     * default instead of throwing.
     */
    private int parseInt(String s, int d) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return d;
        }
    }

    private double parseDouble(String s, double d) {
        try {
            return Double.parseDouble(s.replace(',', '.'));
        } catch (Exception e) {
            return d;
        }
    }

    /**
     * Turns an enum name into display text: DIAMOND_SWORD becomes "diamond sword".
     */
    private String friendly(Material m) {
        return m.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first argument completes to subcommands, the second to offer types for create or to
        // template ids for delete and activate; everything else gets no suggestions.
        if (args.length == 1) {
            return filter(args[0], List.of("open", "list", "logs", "create", "delete", "activate", "refresh", "reload"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("create")) {
            return filter(args[1], List.of("money", "item"));
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("activate"))) {
            return filter(args[1], offers.getAllTemplates().stream().map(OfferTemplate::getId).toList());
        }
        return List.of();
    }

    /**
     * Prefix match ignoring case; an empty argument matches every value.
     */
    private List<String> filter(String in, List<String> vals) {
        String x = in.toLowerCase(Locale.ROOT);
        return vals.stream().filter(v -> v.toLowerCase(Locale.ROOT).startsWith(x)).toList();
    }
}
