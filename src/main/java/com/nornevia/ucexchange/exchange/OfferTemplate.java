/*
 * Immutable description of one configured offer, read from config and passed to
 * ActiveOffer.fromTemplate to fill a menu slot. A MONEY template holds a money reward with no
 * output material and output amount 0; an ITEM template holds an output material and amount with
 * reward 0.
 */
package com.nornevia.ucexchange.exchange;

import org.bukkit.Material;

public final class OfferTemplate {

    private final String id;
    private final OfferType type;
    private final String displayName;
    private final Material iconMaterial;

    /**
     * Material and count the player must hand in; loading clamps the count to at least 1.
     */
    private final Material inputMaterial;
    private final int inputAmount;

    /**
     * Nonzero only for MONEY templates.
     */
    private final double moneyReward;

    /**
     * Null for MONEY templates.
     */
    private final Material outputMaterial;
    private final int outputAmount;

    public OfferTemplate(String id, OfferType type, String displayName, Material iconMaterial,
                         Material inputMaterial, int inputAmount, double moneyReward,
                         Material outputMaterial, int outputAmount) {
        this.id = id;
        this.type = type;
        this.displayName = displayName;
        this.iconMaterial = iconMaterial;
        this.inputMaterial = inputMaterial;
        this.inputAmount = inputAmount;
        this.moneyReward = moneyReward;
        this.outputMaterial = outputMaterial;
        this.outputAmount = outputAmount;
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
}
