package de.evlabex.accept.sdk.util;

import java.math.BigDecimal;

public class DecimalWrapper {

    /**
     * Double.toString gives the shortest decimal that round-trips. So 0.1 becomes exactly 0.1, not
     * 0.1000000000000000055511151231257827 as new BigDecimal(0.1) would give.
     */
    private static BigDecimal asBigDecimal(double d) {
        String doubleString = Double.toString(d);
        return new BigDecimal(doubleString);
    }

    /**
     * Multiply amount and return the result in {@link BigDecimal} format
     *
     * @param amount bigdecimal amount
     * @param multiplier multiplier
     * @return result in bigdecimal format
     */
    public static BigDecimal multiply(BigDecimal amount, double multiplier) {
        // The result always has scale 2 with banker's rounding, whatever the currency's places.
        // For example 10.005 gives 10.00 and 10.015 gives 10.02.
        return amount.multiply(asBigDecimal(multiplier)).setScale(2, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Multiply amount and return the result in {@link BigDecimal} format
     *
     * @param amount bigdecimal amount
     * @param multiplier multiplier
     * @return result in bigdecimal format
     */
    public static BigDecimal multiply(BigDecimal amount, int multiplier) {
        return amount.multiply(new BigDecimal(multiplier)).setScale(2, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Multiply amount and return the result in {@link BigDecimal} format
     *
     * @param amount bigdecimal amount
     * @param multiplier multiplier
     * @return result in bigdecimal format
     */
    public static BigDecimal multiply(BigDecimal amount, float multiplier) {
        // The float is widened to double before conversion, so 0.1f arrives as
        // 0.10000000149011612. For example 10.00 * 0.1f = 1.0000000149011612, which rounds to
        // 1.00.
        return amount.multiply(asBigDecimal(multiplier)).setScale(2, BigDecimal.ROUND_HALF_EVEN);
    }
}
