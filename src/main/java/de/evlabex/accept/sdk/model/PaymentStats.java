/*
 * Parses a payment statistics JSON object into final fields: the currency, turnover and average
 * series by date, and a count for every payment status. Null entries are stripped first so the
 * currency can fall back to the SDK default. Each series is then built by getArrayForKey, which
 * shifts amounts out of minor units by the currency's fraction digits and sorts them. All state
 * here belongs to the instance, and no status is filtered out.
 */
package de.evlabex.accept.sdk.model;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStats {
    private static final String TURNOVER = "turnover";
    private static final String AVERAGE = "average";
    private static final String CURRENCY = "currency";
    private static final String STATUSES = "statuses";

    public final String currency;
    public final List<DatePoint> turnover;
    public final List<DatePoint> average;
    public final Map<String, Long> paymentStatusesPoints;

    public PaymentStats(JSONObject json) throws ParseException, JSONException {
        cleanUp(json);

        currency = json.optString(CURRENCY, AcceptSDK.getCurrency());

        // Both series must be present; getJSONObject throws JSONException when either key is
        // missing.
        turnover = getArrayForKey(TURNOVER, json);
        L.d("PaymentStats", "turnover: " + turnover);
        average = getArrayForKey(AVERAGE, json);

        JSONObject paymentStatuses = json.getJSONObject(STATUSES);
        Iterator<String> paymentStatusesKeys = paymentStatuses.keys();
        paymentStatusesPoints = new HashMap<String, Long>();
        while(paymentStatusesKeys.hasNext()) {
            String nextstatusKey = paymentStatusesKeys.next();
            long amountLong = paymentStatuses.getLong(nextstatusKey);
            L.d("PaymentStats", "next: " + nextstatusKey + ", amountLong: " + amountLong);
            paymentStatusesPoints.put(nextstatusKey, amountLong);            
        }
    }

    /**
     * Removes, through the key iterator, each key whose value is JSON null; keys that cannot be
     * read stay.
     */
    private static void cleanUp(JSONObject json) {
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                if (json.get(key).equals(null) || json.isNull(key)) {
                    iterator.remove();
                }
            }
            catch (JSONException ex) {
                // keys that cannot be read are skipped
            }
        }
    }

    private ArrayList<DatePoint> getArrayForKey(String key, JSONObject json) throws ParseException, JSONException {
        ArrayList<DatePoint> dateValueList = new ArrayList<DatePoint>();

        JSONObject object = json.getJSONObject(key);
        Iterator<String> objectIterator = object.keys();

        // Negated so the scaling divides, e.g. "1999" with two fraction digits becomes 19.99; an
        // unknown currency code uses 2.
        int fractionDigitsCount = -fractionDigitsCount(currency, Locale.getDefault());
        while (objectIterator.hasNext()) {
            String dateStr = objectIterator.next();
            String vale = object.getString(dateStr);
            // Keys are parsed with DatePoint's shared format; a key it cannot parse throws
            // ParseException.
            Date date = DatePoint.DATE_FORMAT.parse(dateStr);
            BigDecimal bigDecimal = new BigDecimal(vale);
            if (TURNOVER.equalsIgnoreCase(key) || AVERAGE.equalsIgnoreCase(key)) {
                bigDecimal = bigDecimal.scaleByPowerOfTen(fractionDigitsCount);
            }

            // Zero values are kept here, so every date key yields one point.
            DatePoint idPoint = new DatePoint(date, bigDecimal);
            dateValueList.add(idPoint);
        }
        Collections.sort(dateValueList);

        return dateValueList;
    }

    private static int fractionDigitsCount(String currencyCode, Locale locale) {
        Currency currency = currencyForISO4217(currencyCode);
        if (currency == null) {
            return 2;
        } else {
            return currency.getDefaultFractionDigits();
        }
    }

    private static Currency currencyForISO4217(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode);
        } catch(IllegalArgumentException ex) {
            return null;
        }
    }
}
