/*
 * Holds a note, a creation time, a trigger name and an amount for one entry, and implements
 * Parcelable so the entry can be passed between Android components.
 */
package de.evlabex.accept.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ReverseRefundItem implements Parcelable {
    private String note;
    private long createdAt;
    private BigDecimal amount;
    private String triggeredBy;

    public ReverseRefundItem(String note, long createdAt, String triggeredBy, BigDecimal amount) {
        this.note = note;
        this.createdAt = createdAt;
        // Rounds to two decimals half up, e.g. 3.145 becomes 3.15 and 5 becomes 5.00; a null
        // amount throws NullPointerException.
        this.amount = amount.setScale(2, RoundingMode.HALF_UP);
        this.triggeredBy = triggeredBy;
    }

    /**
     * Must read in exactly the order writeToParcel writes: note, createdAt, triggeredBy, amount.
     * Values read here skip the rounding done by the public constructor.
     */
    private ReverseRefundItem(Parcel in) {
        note = in.readString();
        createdAt = in.readLong();
        triggeredBy = in.readString();
        amount = (BigDecimal) in.readSerializable();
    }

    public String getNote() {
        return note;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getTriggeredBy() {
        return triggeredBy;
    }

    @Override
    public String toString() {
        return "toString(), note: " + note + ", created at: " + createdAt + ", triggered by: " + triggeredBy + ", amount: " + amount;
    }

    public static final Creator<ReverseRefundItem> CREATOR = new Creator<ReverseRefundItem>() {
        @Override
        public ReverseRefundItem createFromParcel(Parcel in) {
            return new ReverseRefundItem(in);
        }

        @Override
        public ReverseRefundItem[] newArray(int size) {
            return new ReverseRefundItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getNote());
        dest.writeLong(getCreatedAt());
        dest.writeString(getTriggeredBy());
        // The amount travels as a Serializable, so its scale survives the parcel.
        dest.writeSerializable(getAmount());
    }

}
