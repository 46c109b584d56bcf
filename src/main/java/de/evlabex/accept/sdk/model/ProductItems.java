/*
 * Holds a list of product items together with an md5 and a version number for that list, and
 * defines the ProductItem entity that Jackson maps to and from JSON. A static helper picks the tax
 * rate for an item, preferring the item's own tax and falling back to the tax rates the SDK holds
 * as preferences.
 */
package de.evlabex.accept.sdk.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import de.evlabex.accept.sdk.AcceptSDK;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductItems {

    private List<ProductItem> list;
    /**
     * Only settable here; this class defines no getter for it or for version.
     */
    private String md5;
    private int version;

    /**
     * Constructor that receives the items list.
     *
     * @param list A list of {@link ProductItem}.
     */
    public ProductItems(List<ProductItem> list) {
        this.list = list;
    }

    /**
     * Get the list of the items.
     *
     * @return The list of the items.
     */
    public List<ProductItem> getList() {
        return list;
    }

    /**
     * Set change version for the relative item list.
     *
     * @param version The version of the list.
     */
    public void setVersion(final int version) {
        this.version = version;
    }

    /**
     * Set the md5 of the item list.
     *
     * @param md5 Relative md5 of the items list.
     */
    public void setMd5(final String md5) {
        this.md5 = md5;
    }

    /**
     * Entity that represents a product item.
     */
    @JsonPropertyOrder({"itemID", "itemName", "itemPrice", "currency", "barCodeData", "barCodeType", "tax", "productID"})
    public static class ProductItem {

        // Jackson writes the eight properties named in the annotation above first, in that order;
        // the public fields need no accessors to be mapped.
        public long itemID;
        public String itemName;
        public BigDecimal itemPrice;
        public String currency;
        // Private, so JSON mapping of this field and of version goes through the getters and
        // setters below.
        private boolean fromBC;
        private String version;
        public String barCodeData;
        public String barCodeType;
        public BigDecimal tax;
        public String productID;

        // empty constructor required for JSON parsing
        public ProductItem(){}

        // Marks the item as not fromBC and builds the version from the inventory config version, a
        // pipe and the merchant ID, e.g. version 7 and merchant "m1" give "7|m1".
        public ProductItem(long itemID, String itemName, BigDecimal itemPrice, String currency, String barCodeData, String barCodeType, BigDecimal tax, String productID) {
            this(itemID, itemName, itemPrice, currency, false, AcceptSDK.getInventoryConfig().version + "|" + AcceptSDK.getMerchantId(), barCodeData, barCodeType, tax, productID);
        }

        public ProductItem(long itemID, String itemName, BigDecimal itemPrice, String currency, boolean fromBC, String version, String barCodeData, String barCodeType, BigDecimal tax, String productID) {
            this.itemID = itemID;
            this.itemName = itemName;
            this.itemPrice = itemPrice;
            this.currency = currency;
            this.fromBC = fromBC;
            this.version = version;
            this.barCodeData = barCodeData;
            this.barCodeType = barCodeType;
            this.tax = tax;
            this.productID = productID;
        }

        public long getItemID() {
            return itemID;
        }

        public void setItemID(long itemID) {
            this.itemID = itemID;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public BigDecimal getItemPrice() {
            return itemPrice;
        }

        public void setItemPrice(BigDecimal itemPrice) {
            this.itemPrice = itemPrice;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public boolean getFromBC() {
            return fromBC;
        }

        public void setFromBC(boolean fromBC) {
            this.fromBC = fromBC;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getBarCodeData() {
            return barCodeData;
        }

        public void setBarCodeData(String barCodeData) {
            this.barCodeData = barCodeData;
        }

        public String getBarCodeType() {
            return barCodeType;
        }

        public void setBarCodeType(String barCodeType) {
            this.barCodeType = barCodeType;
        }

        public BigDecimal getTax() {
            return tax;
        }

        public void setTax(BigDecimal tax) {
            this.tax = tax;
        }

        // Goes through the float's decimal string, so 19.5f becomes exactly 19.5 rather than the
        // binary expansion that new BigDecimal(double) would keep.
        public void setTaxFromFloat(final float tax) {
            this.tax = new BigDecimal("" + tax);
        }

        public String getProductID() {
            return productID;
        }

        public void setProductID(String productID) {
            this.productID = productID;
        }

        @Override
        public String toString() {
            return "id " + itemID +
                    ", name " + itemName +
                    ", price " + itemPrice +
                    ", tax " + tax +
                    ", currency " + currency +
                    ", fromBC " + fromBC +
                    ", barCodeData " + barCodeData +
                    ", barCodeType " + barCodeType +
                    ", version " + version;
        }
    }

    /**
     * Returns the item's own tax when set; otherwise it returns the preferred rate at
     * preferenceIndex, or 0 when no rates are held. An index outside the list throws
     * IndexOutOfBoundsException from get.
     */
    public static float getTaxFromItemOrFromBackend(final ProductItem itemBeforeTableMap, final int preferenceIndex) {

        final ArrayList<Float> prefTaxArray = AcceptSDK.getPrefTaxArray();

        if (itemBeforeTableMap.getTax() == null) {
            if (prefTaxArray != null && prefTaxArray.size() > 0) {
                return prefTaxArray.get(preferenceIndex);
            }
        } else {
            try {
                // Float.parseFloat also accepts BigDecimal's exponent form, such as "1.9E+1".
                return Float.parseFloat(itemBeforeTableMap.getTax().toString());
            } catch (NumberFormatException e) {
                // A value that still fails to parse is printed and falls through to the final
                // return of 0.
                e.printStackTrace();
            }
        }

        return 0;
    }
}
