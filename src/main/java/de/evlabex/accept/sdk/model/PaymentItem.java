package de.evlabex.accept.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.util.DecimalWrapper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A PaymentItem represents one item or service to be paid. This item can have a note describing
 * it and a price. The price can be either positive or negative, rounded to two digits.
 */
public class PaymentItem extends MoneyDisplayItem implements Parcelable {

    public static final Creator<PaymentItem> CREATOR = new Creator<PaymentItem>() {
        @Override
        public PaymentItem createFromParcel(Parcel source) {
            // Fields are read in the exact order writeToParcel writes them: quantity, price, note,
            // tax rate, item id.
            int quantity = source.readInt();
            // round price with BigDecimal for correct non-floating rounding
            BigDecimal price = ((BigDecimal) source.readSerializable()).setScale(2, RoundingMode.HALF_UP);
            String note = source.readString();
            Float taxRate = source.readFloat();
            long itemId = source.readLong();
            return new PaymentItem(quantity, note, price, taxRate.floatValue(), itemId);
        }

        @Override
        public PaymentItem[] newArray(int size) {
            return new PaymentItem[size];
        }
    };
    /**
     * totalPrice is grossPrice times quantity. The constructor and every method that changes
     * either field recompute it.
     */
    private int quantity;
    private BigDecimal grossPrice;
    private long itemId;
    private BigDecimal totalPrice;
    private float taxRate;

    /**
     * Creates a PaymentItem from a quantity, note, a price and tax rate. The price is rounded
     * to two decimal places.
     *
     * @param quantity quantity of how many items were added
     * @param note     note describing the item
     * @param price    price of the item, rounded to 2 digits
     * @param taxRate  tax rate of the item
     */
    public PaymentItem(int quantity, String note, BigDecimal price, float taxRate) {
        this(quantity, note, price, taxRate, 0L);
    }

    /**
     * Creates a PaymentItem from a quantity, note, a price and tax rate. The price is rounded
     * to two decimal places.
     *
     * @param quantity quantity of how many items were added
     * @param note     note describing the item
     * @param price    price of the item, rounded to 2 digits
     * @param taxRate  tax rate of the item
     * @param itemId   id of the item
     */
    public PaymentItem(int quantity, String note, BigDecimal price, float taxRate, long itemId) {
        this.quantity = quantity;
        this.note = note;

        // Example: 2.345 is stored as 2.35.
        this.grossPrice = price.setScale(2, RoundingMode.HALF_UP);
        this.totalPrice = DecimalWrapper.multiply(grossPrice, this.getQuantity());
        this.taxRate = taxRate;
        this.itemId = itemId;
    }

    public BigDecimal getAmount() {
        return this.totalPrice;
    }

    public BigDecimal getTotalPrice() {
        return this.totalPrice;
    }

    /**
     * taxRate here is a fraction, not a percent. With 0.19 on a gross price of 10.00, each unit is
     * 10.00 × 0.81 = 8.10, and quantity 3 gives 24.30. Each unit is rounded before multiplying.
     * Null returns the stored total unchanged.
     */
    public BigDecimal getTotalPrice(BigDecimal taxRate) {
        if (taxRate == null) return this.totalPrice;
        BigDecimal notTaxRate = BigDecimal.ONE.subtract(taxRate);
        BigDecimal priceWithoutTax = this.grossPrice.multiply(notTaxRate).setScale(2, BigDecimal.ROUND_HALF_UP);
        return priceWithoutTax.multiply(new BigDecimal(this.getQuantity()))
                .setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public int getQuantity() {
        return this.quantity;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Each of these mutators changes the field before calling AcceptSDK.updatePaymentItems, so the
     * update sees the new value.
     */
    public void setNote(String note) {
        this.note = note;
        AcceptSDK.updatePaymentItems(this);
    }

    public float getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(float taxRate) {
        this.taxRate = taxRate;
        AcceptSDK.updatePaymentItems(this);
    }

    public BigDecimal getPrice() {
        return this.grossPrice;
    }

    public static Creator<PaymentItem> getCreator() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getQuantity());
        dest.writeSerializable(this.getPrice());
        dest.writeString(this.getNote());
        dest.writeFloat(this.taxRate);
        dest.writeLong(this.getItemId());
    }

    @Override
    public String toString() {
        return "(" + getQuantity() + "x " + getNote() + " " + getPrice() + " " + getTaxRate() + " " + getItemId() +")";
    }

    @Override
    public int hashCode() {
        return canonicalName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PaymentItem && this == (PaymentItem) obj;
    }

    /**
     * Lowercased note without spaces, so "Iced Tea" becomes "icedtea". Requires a non-null note.
     */
    private String canonicalName() {
        return this.getNote().replace(" ", "").toLowerCase();
    }

    public void addItem() {
        quantity += 1;
        this.totalPrice = DecimalWrapper.multiply(grossPrice, this.getQuantity());
        AcceptSDK.updatePaymentItems(this);
    }

    public void removeItem() {
        // Quantity has no lower bound here. It can reach zero or go negative, and the total
        // follows it.
        quantity -= 1;
        this.totalPrice = DecimalWrapper.multiply(grossPrice, this.getQuantity());
        AcceptSDK.updatePaymentItems(this);
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
        this.totalPrice = DecimalWrapper.multiply(grossPrice, this.getQuantity());
        AcceptSDK.updatePaymentItems(this);
    }

    public void setPrice(BigDecimal price) {
        this.grossPrice = price.setScale(2, RoundingMode.HALF_UP);
        this.totalPrice = DecimalWrapper.multiply(grossPrice, this.getQuantity());
        AcceptSDK.updatePaymentItems(this);
    }

    /**
     * Unlike the other setters, this one does not call AcceptSDK.updatePaymentItems.
     */
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getItemId() {
        return itemId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
