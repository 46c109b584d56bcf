/*
 * Describes an amount handed back to the customer, with an optional note, and carries it across
 * Android parcels. writeToParcel and CREATOR must keep the same field order, amount first and then
 * note. Equality and hashing both use note and amount, so equal items hash alike.
 */
package de.evlabex.accept.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

/**
 * A CashBackItem represents an amount given back to the customer after payment.
 */
public class CashBackItem extends MoneyDisplayItem implements Parcelable {

  public static final Creator<CashBackItem> CREATOR = new Creator<CashBackItem>() {
    @Override
    public CashBackItem createFromParcel(Parcel source) {
      // Reads in the order writeToParcel writes: amount, then note. A null amount stays null; any
      // other amount is rounded to two places half up, so 3.456 becomes 3.46.
      BigDecimal price = (BigDecimal) source.readSerializable();
      if (price != null) {
        price = price.setScale(2, RoundingMode.HALF_UP);
      }
      String note = source.readString();
      return new CashBackItem(note, price);
    }

    @Override
    public CashBackItem[] newArray(int size) {
      return new CashBackItem[size];
    }
  };

  /**
   * Creates a CashBackItem from a note and an amount.
   *
   * @param note   note describing the amount
   * @param amount amount displayed by this item
   */
  public CashBackItem(String note, BigDecimal amount) {
    this.note = note;
    this.amount = amount;
  }

  public BigDecimal getAmount() {
    return amount;
  }

  void setAmount(BigDecimal amount) {
    this.amount = amount;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CashBackItem)) return false;

    CashBackItem cashBackItem = (CashBackItem) o;

    if (getNote() != null ? !getNote().equals(cashBackItem.getNote()) : cashBackItem.getNote() != null)
      return false;
    // BigDecimal equality also compares scale, so amounts 2.5 and 2.50 count as different.
    return Objects.equals(getAmount(), cashBackItem.getAmount());

  }

  @Override
  public int hashCode() {
    // A null note contributes 0, matching the null handling in equals.
    int result = getNote() != null ? getNote().hashCode() : 0;
    result = 31 * result + Objects.hashCode(getAmount());
    return result;
  }

  @Override
  public String toString() {
    return "CashBackItem{" +
        "note='" + this.note + '\'' +
        ", amount=" + this.amount +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(getAmount());
    dest.writeString(getNote());
  }
}
