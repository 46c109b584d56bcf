/*
 * Builds chart data for payment statistics from a server JSON object, taking one of two paths
 * chosen by the constructor flag. One path gives a flat turnover series plus a count per payment
 * status; the other gives per-period series for turnover, average, min and max, each split into
 * four status buckets. Amounts arrive in minor units and are divided according to the currency's
 * fraction digits. The subgroup lists, the status map and the currency live in static fields, so
 * each new instance overwrites what the getters of every instance return, and a path not taken
 * keeps whatever an earlier instance stored.
 */
package de.evlabex.accept.sdk.model;

import de.evlabex.accept.sdk.AcceptSDK;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStatistics {
    private static final String TURNOVER = "turnover";
    private static final String AVERAGE = "average";
    private static final String MIN = "min";
    private static final String MAX = "max";
    private static final String CURRENCY = "currency";
    private static final String STATUSES = "statuses";
    private static String YYYY_MM_DD = "yyyy-MM-dd";
    private static String YYYY_MM = "yyyy-MM";
    private static String YYYY = "yyyy";

    /**
     * Shared across all instances; only the grouped path of the constructor assigns these four
     * lists.
     */
    private static List<DateSubGroupPoint> turnoverSubGroup;
    private static List<DateSubGroupPoint> averageSubGroup;
    private static List<DateSubGroupPoint> minSubGroup;
    private static List<DateSubGroupPoint> maxSubGroup;
    /**
     * Assigned only on the ungrouped path, keyed by status name with "pending" left out.
     */
    private static Map<String, Long> paymentStatusesPoints;

    public static SimpleDateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat(YYYY_MM_DD);
    public static SimpleDateFormat DATE_FORMAT_YYYY_MM = new SimpleDateFormat(YYYY_MM);
    public static SimpleDateFormat DATE_FORMAT_YYYY = new SimpleDateFormat(YYYY);
    public static SimpleDateFormat DATE_FORMAT_DD = new SimpleDateFormat("dd");
    public static SimpleDateFormat DATE_FORMAT_MM = new SimpleDateFormat("MM");

    /**
     * Stays null when the constructor takes the grouped path.
     */
    private List<DatePoint> turnover = null;
    private static String currency;
    private String group;

    /**
     * The group value matters only when isGroupBy is true, where it picks the date pattern in
     * getTransactionsDate.
     */
    public PaymentStatistics(JSONObject json, boolean isGroupBy, String group) throws ParseException, JSONException {
        // Nulls are stripped first so that a null currency entry is removed and the optString
        // fallback to the SDK currency applies.
        cleanUp(json);

        // Written to the static field before the list builders run, because both read it to pick
        // the decimal shift.
        currency = json.optString(CURRENCY, AcceptSDK.getCurrency());
        this.group = group;
        if (!isGroupBy) {
            turnover = getArrayForKey(TURNOVER, json);
            // getJSONObject throws JSONException if statuses is missing, which aborts the whole
            // construction.
            JSONObject paymentStatuses = json.getJSONObject(STATUSES);
            Iterator<String> paymentStatusesKeys = paymentStatuses.keys();
            paymentStatusesPoints = new HashMap<String, Long>();
            while (paymentStatusesKeys.hasNext()) {
                String nextStatusKey = paymentStatusesKeys.next();
                long amountLong = paymentStatuses.getLong(nextStatusKey);
                // Matched without regard to case, so "PENDING" or "Pending" is dropped as well.
                if (!nextStatusKey.equalsIgnoreCase("pending")) {
                    paymentStatusesPoints.put(nextStatusKey, amountLong);
                }
            }
        } else {
                turnoverSubGroup = getArrayForKeySubGroup(TURNOVER, json);
                averageSubGroup = getArrayForKeySubGroup(AVERAGE, json);
                minSubGroup = getArrayForKeySubGroup(MIN, json);
                maxSubGroup = getArrayForKeySubGroup(MAX, json);
        }
    }

    /**
     * Walks the keys through their iterator and removes each whose value is JSON null; a key whose
     * value cannot be read is left in place.
     */
    private static void cleanUp(JSONObject json) {
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                if (json.get(key).equals(null) || json.isNull(key)) {
                    iterator.remove();
                }
            } catch (JSONException ex) {
                // keys that cannot be read are skipped
            }
        }
    }

    private ArrayList<DatePoint> getArrayForKey(String key, JSONObject json) throws ParseException, JSONException {
        ArrayList<DatePoint> dateValueList = new ArrayList<DatePoint>();

        JSONObject object = json.getJSONObject(key);
        Iterator<String> objectIterator = object.keys();

        // Negated so that scaleByPowerOfTen divides: with two fraction digits a value of "1250"
        // becomes 12.50.
        int fractionDigitsCount = -fractionDigitsCount(currency);
        while (objectIterator.hasNext()) {
            String dateStr = objectIterator.next();
            String vale = object.getString(dateStr);
            // Each key of the object is a date in yyyy-MM-dd form; a key in any other form throws
            // ParseException.
            Date date = DATE_FORMAT_YYYY_MM_DD.parse(dateStr);
            BigDecimal bigDecimal = new BigDecimal(vale);
            // Only turnover is shifted; values under any other key are taken as given.
            if (TURNOVER.equalsIgnoreCase(key)) {
                bigDecimal = bigDecimal.scaleByPowerOfTen(fractionDigitsCount);
            }

            BigDecimal bigDecimalWith0 = new BigDecimal("0.00");

            // checking as  bigDecimal.equals(bigDecimal0)
            // return false although bigDecimal = 0.00 and bigDecimal0= 0.00 if getScale() not equal (2 != 0 and 2.0 !=0)
            if (!bigDecimal.equals(bigDecimalWith0)) {
                // For a two-digit currency a turnover of "0" scales to 0.00, matches the check
                // above and is dropped, so such days never reach the list; with a zero-digit
                // currency the scale stays 0 and the point is kept.
                DatePoint idPoint = new DatePoint(date, bigDecimal);
                dateValueList.add(idPoint);
            }

        }
        // Order comes from DatePoint's natural ordering, not from the JSON key order.
        Collections.sort(dateValueList);

        return dateValueList;
    }

    /**
     * Each key is a period label and each value is either "0" or an object of amounts by status;
     * the result holds one point per key, with its four slots filled in the order saveValues uses.
     */
    private ArrayList<DateSubGroupPoint> getArrayForKeySubGroup(String key, JSONObject json) throws ParseException, JSONException {
        int fractionDigitsCount = -fractionDigitsCount(currency);
        ArrayList<DateSubGroupPoint> dateValueList = new ArrayList<DateSubGroupPoint>();

        JSONObject totalObj = json.getJSONObject(key);
        Iterator<String> objectIterator = totalObj.keys();
        while (objectIterator.hasNext()) {
            String dateStr = objectIterator.next();
            String vale = totalObj.getString(dateStr);
            Date transactionsDate = getTransactionsDate( dateStr);
            BigDecimal[] bigDecimalSubGroup = new BigDecimal[4];
            // A plain "0" gives four unscaled zeros without looking for a nested object; an empty
            // value leaves all four slots null.
            if (vale.equalsIgnoreCase("0")) {
                bigDecimalSubGroup[0] = BigDecimal.ZERO;
                bigDecimalSubGroup[1] = BigDecimal.ZERO;
                bigDecimalSubGroup[2] = BigDecimal.ZERO;
                bigDecimalSubGroup[3] = BigDecimal.ZERO;
            } else if (vale.length() > 0) {
                vale = dateStr;
                // Reads the same entry again, this time as an object, since vale held only its
                // string form.
                JSONObject obj = totalObj.getJSONObject(vale);
                bigDecimalSubGroup = saveValues(bigDecimalSubGroup, obj);
                for (int i = 0; i < bigDecimalSubGroup.length; i++) {
                    // Every slot is shifted by the currency's digits, e.g. an approved "500" in a
                    // two-digit currency becomes 5.00.
                    bigDecimalSubGroup[i] = bigDecimalSubGroup[i].scaleByPowerOfTen(fractionDigitsCount);
                }
            }

            DateSubGroupPoint point1 = new DateSubGroupPoint(transactionsDate, bigDecimalSubGroup);
            dateValueList.add(point1);
        }
        Collections.sort(dateValueList);

        return dateValueList;
    }

    /**
     * Parses a period label with the pattern that the group names; an unrecognised group is read
     * as a day.
     */
    private Date getTransactionsDate(String dateStr) throws ParseException {
        Date date = null;
        SimpleDateFormat formatter = null;

        if (group.equalsIgnoreCase("day")) {
            formatter = new SimpleDateFormat(YYYY_MM_DD);

        } else if (group.equalsIgnoreCase("month")) {
            formatter = new SimpleDateFormat(YYYY_MM);

        } else if (group.equalsIgnoreCase("quarter")) {
            // For quarters only the leading year is parsed, then the month is set to the quarter's
            // first month: a label like "2020-Q3" parses to 1 January 2020 and is moved to July
            // 2020. A label without Q1 to Q4 stays at January.
            formatter = new SimpleDateFormat(YYYY);
            date = formatter.parse(dateStr);
            if (dateStr.contains("Q1")) {
                date.setMonth(0);

            } else if (dateStr.contains("Q2")) {
                date.setMonth(3);

            } else if (dateStr.contains("Q3")) {
                date.setMonth(6);

            } else if (dateStr.contains("Q4")) {
                date.setMonth(9);

            }
            return date;

        } else if (group.equalsIgnoreCase("year")) {
            formatter = new SimpleDateFormat(YYYY);

        } else {
            formatter = new SimpleDateFormat(YYYY_MM_DD);
        }

        date = formatter.parse(dateStr);
        return date;
    }

    /**
     * Fills slots 0 to 3 with approved, reversed, rejected and refunded, in that order, writing
     * into the passed array and returning it; a missing status reads as the empty string from
     * optString and becomes zero.
     */
    private BigDecimal[] saveValues(BigDecimal[] bigDecimalSubGroup, JSONObject obj) {
        String approved = obj.optString("approved");
        String reversed = obj.optString("reversed");
        String rejected = obj.optString("rejected");
        String refunded = obj.optString("refunded");

        if (approved.length() > 0) {
            bigDecimalSubGroup[0] = new BigDecimal(approved);
        } else {
            bigDecimalSubGroup[0] = BigDecimal.ZERO;
        }
        if (reversed.length() > 0) {
            bigDecimalSubGroup[1] = new BigDecimal(reversed);
        } else {
            bigDecimalSubGroup[1] = BigDecimal.ZERO;
        }
        if (rejected.length() > 0) {
            bigDecimalSubGroup[2] = new BigDecimal(rejected);
        } else {
            bigDecimalSubGroup[2] = BigDecimal.ZERO;
        }
        if (refunded.length() > 0) {
            bigDecimalSubGroup[3] = new BigDecimal(refunded);
        } else {
            bigDecimalSubGroup[3] = BigDecimal.ZERO;
        }
        return bigDecimalSubGroup;
    }

    /**
     * Falls back to 2 when the code is not a known ISO 4217 currency.
     */
    private static int fractionDigitsCount(String currencyCode) {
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
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public List<DatePoint> getTurnover() {
        return turnover;
    }

    public List<DateSubGroupPoint> getTurnoverSubGroup() {
        return turnoverSubGroup;
    }

    public List<DateSubGroupPoint> getAverageSubGroup() {
        return averageSubGroup;
    }

    public List<DateSubGroupPoint> getMinSubGroup() {
        return minSubGroup;
    }

    public List<DateSubGroupPoint> getMaxSubGroup() {
        return maxSubGroup;
    }

    public Map<String, Long> getPaymentStatusesPoints() {
        return paymentStatusesPoints;
    }

    public String getCurrency() {
        return currency;
    }
}
