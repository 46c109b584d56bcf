/*
 * Pairs a date with a decimal value and orders points chronologically. compareTo looks only at the
 * date, so two points on the same instant compare as 0 whatever their values; toString prints the
 * day as yyyy-MM-dd followed by the value.
 */
package de.evlabex.accept.sdk.model;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePoint implements Comparable<DatePoint> {

    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private Date date;
    private BigDecimal value;

    protected DatePoint(Date date, BigDecimal value) {
        this.date = date;
        this.value = value;
    }

    @Override
    public String toString() {
        return DATE_FORMAT.format(date) + " : " + value;
    }

    @Override
    public int compareTo(DatePoint another) {
        return date.compareTo(another.getDate());
    }

    public Date getDate() {
        return date;
    }

    public BigDecimal getValue() {
        return value;
    }

}
