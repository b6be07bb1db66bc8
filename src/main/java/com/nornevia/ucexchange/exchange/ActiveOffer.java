/*
 * Immutable snapshot of an offer, copied from an OfferTemplate and tied to a slot number.
 * ExchangeService reads its fields to price and pay a trade, and the webhook client reads its id,
 * type and slot for log messages. Copying the values means later changes to a template do not
 * affect an offer that is already active.
 */
package com.nornevia.ucexchange.exchange;

import org.bukkit.Material;

public final class ActiveOffer {
    private final String id;
    private final OfferType type;
    private final String displayName;
    private final Material iconMaterial;
    private final Material inputMaterial;
    /**
     * Items consumed by a single trade. ExchangeService divides the player's count of
     * inputMaterial by this value to get how many trades are possible.
     */
    private final int inputAmount;
    /**
     * Paid per trade when type is MONEY. For ITEM offers it is ignored by ExchangeService.
     */
    private final double moneyReward;
    /**
     * Along with outputAmount, this is the per-trade item reward that ExchangeService uses for
     * ITEM offers.
     */
    private final Material outputMaterial;
    private final int outputAmount;
    private final int slot;

    public ActiveOffer(
        String id,
        OfferType type,
        String displayName,
        Material iconMaterial,
        Material inputMaterial,
        int inputAmount,
        double moneyReward,
        Material outputMaterial,
        int outputAmount,
        int slot
    ) {
        this.id = id;
        this.type = type;
        this.displayName = displayName;
        this.iconMaterial = iconMaterial;
        this.inputMaterial = inputMaterial;
        this.inputAmount = inputAmount;
        this.moneyReward = moneyReward;
        this.outputMaterial = outputMaterial;
        this.outputAmount = outputAmount;
        this.slot = slot;
    }

    /**
     * Copies all of the template's values and adds the given slot.
     */
    public static ActiveOffer fromTemplate(OfferTemplate template, int slot) {
        return new ActiveOffer(
            template.getId(),
            template.getType(),
            template.getDisplayName(),
            template.getIconMaterial(),
            template.getInputMaterial(),
            template.getInputAmount(),
            template.getMoneyReward(),
            template.getOutputMaterial(),
            template.getOutputAmount(),
            slot
        );
    }

    public String getId() {
        return id;
    }

    public OfferType getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Material getIconMaterial() {
        return iconMaterial;
    }

    public Material getInputMaterial() {
        return inputMaterial;
    }

    public int getInputAmount() {
        return inputAmount;
    }

    public double getMoneyReward() {
        return moneyReward;
    }

    public Material getOutputMaterial() {
        return outputMaterial;
    }

    public int getOutputAmount() {
        return outputAmount;
    }

    public int getSlot() {
        return slot;
    }
}
