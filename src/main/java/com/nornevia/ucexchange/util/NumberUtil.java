/*
 * Formats amounts as US-style decimal strings with up to two fraction digits through one shared
 * formatter.
 */
package com.nornevia.ucexchange.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class NumberUtil {
    /**
     * The pattern drops trailing zeros, so 5.0 prints "5" and 2.50 prints "2.5".
     */
    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    private NumberUtil() {
    }

    public static String formatMoney(final double value) {
        return MONEY_FORMAT.format(value);
    }
}
