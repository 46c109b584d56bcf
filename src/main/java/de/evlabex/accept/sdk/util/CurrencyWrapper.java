package de.evlabex.accept.sdk.util;

import android.text.TextUtils;

import de.evlabex.accept.sdk.AcceptSDK;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Helper class for currency symbols and amount formatting.
 */
public class CurrencyWrapper {

    /**
     * Get the currency symbol for the default currency.
     *
     * @return currency symbol or upper cased ISO4217 code if symbol is not available
     */
    public static String getCurrencySymbol() {
        // Currency.getInstance throws IllegalArgumentException for a code the JVM does not know.
        // The symbol is localized for the default locale, so the same currency can show as "$" or
        // "US$".
        Currency currency = Currency.getInstance(AcceptSDK.getCurrency());
        return currency.getSymbol();
    }

    /**
     * Get the currency symbol for the given currency.
     *
     * @param currencyCode ISO 4217 currency code
     * @return currency symbol or upper cased ISO4217 code if symbol is not available
     */
    public static String getCurrencySymbol(String currencyCode) {
        Currency currency = Currency.getInstance(currencyCode);
        return currency.getSymbol();
    }

    /**
     * Format the amount according to the default locale
     *
     * @param amount amount
     * @param currencyCode ISO 4217 currency code; if empty, the default currency is used
     * @return formatted amount
     */
    public static String setAmountFormat(BigDecimal amount, String currencyCode) {
        Currency currency;
        if (TextUtils.isEmpty(currencyCode)) {
            // TextUtils.isEmpty is true for both null and "", so either falls back to the SDK
            // default currency.
            currency = Currency.getInstance(AcceptSDK.getCurrency());
        } else {
            currency = Currency.getInstance(currencyCode);
        }
        // The grouping, the symbol position and the decimal separator follow the device locale.
        // setCurrency also switches the fraction digits to the currency's default, for example 0
        // for JPY, and the formatter rounds HALF_EVEN to that count.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        numberFormat.setCurrency(currency);
        return numberFormat.format(amount);
    }
}
