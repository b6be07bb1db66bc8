/*
 * Distinguishes offers that pay money from offers that pay items.
 */
package com.nornevia.ucexchange.exchange;

public enum OfferType {
    MONEY,
    ITEM
}
