/*
 * Builds a per-player chest menu showing the offers held by OfferManager, and turns clicks on
 * those offers into exchanges run by ExchangeService. open creates a fresh ExchangeMenuHolder,
 * optionally covers every slot with a filler item, then draws each in-range offer over the filler
 * and records it under its slot in the holder's map, and finally draws the info item. handleClick
 * reads that map for the clicked slot, so only slots that open filled with an offer can start a
 * trade. After a trade it schedules open again one tick later, which rebuilds the inventory,
 * holder and map. Menu settings come from the plugin config and are read again on every open.
 */
package com.nornevia.ucexchange.menu;

import com.nornevia.ucexchange.UCExchangePlugin;
import com.nornevia.ucexchange.exchange.ActiveOffer;
import com.nornevia.ucexchange.exchange.ExchangeService;
import com.nornevia.ucexchange.exchange.OfferManager;
import com.nornevia.ucexchange.exchange.OfferType;
import com.nornevia.ucexchange.util.ColorUtil;
import com.nornevia.ucexchange.util.ItemUtil;
import com.nornevia.ucexchange.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI creator and click handler.
 */
public final class ExchangeMenu {

    private final UCExchangePlugin plugin;
    private final OfferManager offerManager;
    private final ExchangeService exchangeService;

    public ExchangeMenu(UCExchangePlugin plugin, OfferManager offerManager, ExchangeService exchangeService) {
        this.plugin = plugin;
        this.offerManager = offerManager;
        this.exchangeService = exchangeService;
    }

    /**
     * Opens the custom exchange inventory for one player.
     */
    public void open(Player player) {
        // The size comes from config on every open, defaulting to 54 and raised to at least 9.
        int size = Math.max(9, plugin.getConfig().getInt("general.menu-size", 54));
        String title = ColorUtil.color(plugin.getConfig().getString("general.menu-title", "&8Daily Market"));

        // The holder is made first because createInventory needs it, and then it is given the
        // inventory back so getInventory returns this exact inventory.
        ExchangeMenuHolder holder = new ExchangeMenuHolder();
        Inventory inventory = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inventory);

        // Filling runs before the offers are placed, so offer and info items later replace the
        // filler in their own slots.
        if (plugin.getConfig().getBoolean("general.fill-empty-slots", true)) {
            fillInventory(inventory);
        }

        for (ActiveOffer offer : offerManager.getActiveOffers()) {
            // An offer whose slot lies outside 0..size-1 is neither drawn nor mapped, so it cannot
            // be clicked; for example, slot 54 in a 54-slot menu is skipped.
            if (offer.getSlot() < 0 || offer.getSlot() >= inventory.getSize()) {
                continue;
            }
            inventory.setItem(offer.getSlot(), buildOfferItem(player, offer));
            // handleClick looks offers up by slot in this map.
            holder.offersBySlot.put(offer.getSlot(), offer);
        }

        int infoSlot = plugin.getConfig().getInt("general.info-slot", 49);
        // The info item is placed last, so it is drawn over filler or any offer item in the same
        // slot. Without this range check, an info slot such as 60 in a 54-slot menu would be
        // passed straight to setItem.
        if (infoSlot >= 0 && infoSlot < inventory.getSize()) {
            inventory.setItem(infoSlot, buildInfoItem());
        }

        player.openInventory(inventory);
    }

    /**
     * Handles clicks inside the exchange inventory.
     */
    public void handleClick(Player player, Inventory inventory, int slot, boolean shiftClick) {
        // Inventories owned by any other holder are ignored, and the match also binds the holder
        // whose map is used for the lookup.
        if (!(inventory.getHolder() instanceof ExchangeMenuHolder holder)) {
            return;
        }
        ActiveOffer offer = holder.offersBySlot.get(slot);
        // Clicks on filler, the info item or empty slots have no mapped offer and do nothing.
        if (offer == null) {
            return;
        }

        // Reopening builds a new inventory and holder, so trade counts and lore reflect the
        // player's inventory after the exchange. It waits a tick, as no inventory may be opened
        // inside the click event that called this.
        exchangeService.execute(player, offer, shiftClick);
        plugin.getPlatformScheduler().runPlayerLater(player, () -> open(player), 1L);
    }

    /**
     * Fills every slot with the configured filler item.
     */
    private void fillInventory(Inventory inventory) {
        // An unknown material name makes matchMaterial return null, so the menu falls back to gray
        // stained glass instead of failing.
        Material fillerMaterial = Material.matchMaterial(plugin.getConfig().getString("general.filler-material", "GRAY_STAINED_GLASS_PANE"));
        if (fillerMaterial == null) {
            fillerMaterial = Material.GRAY_STAINED_GLASS_PANE;
        }

        ItemStack filler = new ItemStack(fillerMaterial);
        ItemMeta meta = filler.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtil.color(plugin.getConfig().getString("general.filler-name", " ")));
            filler.setItemMeta(meta);
        }

        // Every slot, including those that will hold offers, gets the filler.
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }
    }

    /**
     * Creates the clickable item shown inside the exchange menu.
     */
    private ItemStack buildOfferItem(Player player, ActiveOffer offer) {
        ItemStack item = new ItemStack(offer.getIconMaterial());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(ColorUtil.color(offer.getDisplayName()));

        // Counts only the offer's input material in the clicking player's inventory, so the lore
        // differs per player and is refreshed by the reopen after each trade.
        int available = ItemUtil.countMaterial(player.getInventory(), offer.getInputMaterial());
        // Integer division drops partial trades: with 70 items available and an input amount of
        // 32, this gives 2.
        int possibleTrades = available / offer.getInputAmount();

        List<String> lore = new ArrayList<>();
        lore.add(ColorUtil.color("&7Give: &f" + offer.getInputAmount() + "x " + friendlyName(offer.getInputMaterial())));
        // MONEY offers show a formatted money reward; every other type shows an output amount and
        // material.
        if (offer.getType() == OfferType.MONEY) {
            lore.add(ColorUtil.color("&7Receive: &6" + NumberUtil.formatMoney(offer.getMoneyReward()) + "$"));
        } else {
            lore.add(ColorUtil.color("&7Receive: &b" + offer.getOutputAmount() + "x " + friendlyName(offer.getOutputMaterial())));
        }
        lore.add("");
        lore.add(ColorUtil.color("&7You can make: &a" + Math.max(0, possibleTrades) + " trade(s)"));
        lore.add(ColorUtil.color("&7Left click: &f1 trade"));
        lore.add(ColorUtil.color("&7Shift + click: &fmaximum"));
        lore.add(ColorUtil.color("&8ID: " + offer.getId()));

        meta.setLore(lore.stream().map(ColorUtil::color).toList());
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Creates the market information item.
     */
    private ItemStack buildInfoItem() {
        ItemStack item = new ItemStack(Material.CLOCK);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(ColorUtil.color("&6Market Information"));
        List<String> lore = new ArrayList<>();
        // Both rotation times are preformatted strings supplied by OfferManager.
        lore.add(ColorUtil.color("&7Last rotation: &f" + offerManager.getFormattedLastRotation()));
        lore.add(ColorUtil.color("&7Next rotation: &f" + offerManager.getFormattedNextRotation()));
        lore.add("");
        lore.add(ColorUtil.color("&eOffers change automatically."));
        lore.add(ColorUtil.color("&e Rotation every 24 hours"));
        meta.setLore(lore.stream().map(ColorUtil::color).toList());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Counts how many items of a given material the player currently has.
     */
    private int countMaterial(Player player, Material material) {
        int total = 0;
        // Sums the stack amounts of every non-null stack of the material across the whole
        // inventory contents.
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack != null && stack.getType() == material) {
                total += stack.getAmount();
            }
        }
        return total;
    }

    /**
     * Converts DIAMOND_BLOCK to Diamond Block.
     */
    private String friendlyName(Material material) {
        // DIAMOND_BLOCK becomes "diamond block", each word gets an upper-case first letter, and
        // trim removes the trailing space, giving "Diamond Block".
        String lower = material.name().toLowerCase().replace('_', ' ');
        String[] split = lower.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String part : split) {
            // Double underscores leave empty parts after the split, and skipping them stops
            // charAt(0) from throwing.
            if (part.isEmpty()) {
                continue;
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(' ');
        }
        return builder.toString().trim();
    }

    /**
     * Custom holder that lets the plugin clearly recognize its own menu.
     */
    public static final class ExchangeMenuHolder implements InventoryHolder {

        /**
         * open fills this map and handleClick reads it. A new holder is made on every open, so the
         * map always matches the layout drawn by that open.
         */
        private final Map<Integer, ActiveOffer> offersBySlot = new HashMap<>();
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        public void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }
    }
}
