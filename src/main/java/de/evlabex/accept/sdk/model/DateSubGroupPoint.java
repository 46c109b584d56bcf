/*
 * Pairs a date with an array of decimal values and orders points by date alone, ignoring the
 * values.
 */
package de.evlabex.accept.sdk.model;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class DateSubGroupPoint implements Comparable<DateSubGroupPoint> {

    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private Date date;
    private BigDecimal[] values;

    /**
     * The array is stored as passed and getValues returns that same array, so changes made through
     * either reference show up in the point.
     */
    protected DateSubGroupPoint(Date date, BigDecimal[] value) {
        this.date = date;
        this.values = value;
    }

    @Override
    public String toString() {
        return DATE_FORMAT.format(date) + " : " + Arrays.toString(values);
    }

    @Override
    public int compareTo(DateSubGroupPoint another) {
        return date.compareTo(another.getDate());
    }

    public Date getDate() {
        return date;
    }

    public BigDecimal[] getValues() {
        return values;
    }

}
