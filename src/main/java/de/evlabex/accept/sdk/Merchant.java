/*
 * Holds one merchant's account, user and country settings, built either from a JSON response or
 * from an Android Parcel, and written back to a Parcel by writeToParcel. The JSON constructor
 * draws user fields from the top-level response, merchant and address fields from its merchant
 * object, limits, service charges and tax rates from its white-label object, and country fields
 * from the merchant's country object. The Parcel constructor and writeToParcel must read and write
 * the same fields in the same order and with the same types, so a new field has to go at the same
 * position in both. Equality and hashing use only the merchant id.
 */
package de.evlabex.accept.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
class Merchant implements Parcelable {
    /**
     * Key names in the JSON response. Several keys share a string but are read from different
     * objects: NAME and COUNTRY_NAME from the merchant and country objects, ID from both the
     * response and the merchant object, and TAX_RATES and COUNTRY_TAX_RATES from the white-label
     * and country objects.
     */
    private static final String NAME = "name";
    public static final String LOGOUT_INTENT = "logout_intent";
    private static final String EXTERNAL_ID = "external_id";
    private static final String CURRENCY = "currency";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String CUSTOMER_SUPPORT_NUMBER = "customer_support_phone_number";
    private static final String ID = "id";
    private static final String AMOUNT_LOWER_LIMIT = "amount_lower_limit";
    private static final String AMOUNT_UPPER_LIMIT = "amount_upper_limit";
    private static final String SERVICE_CHARGE_AMOUNT = "service_charge_amount";
    private static final String SERVICE_CHARGE_TAX = "service_charge_tax";
    private static final String SERVICE_CHARGE = "service_charge";
    private static final String SERVICE_CHARGE_FIXED_AMOUNT = "service_charge_fixed_amount";
    private static final String TAX_RATES = "tax_rates";
    private static final String COUNTRY = "country";
    private static final String COUNTRY_CODE = "country_code";
    private static final String LOCALE = "locale";
    private static final String MERCHANT_CATEGORY_CODE = "merchant_category_code";
    private static final String ADDRESS_LINE_1 = "address_1";
    private static final String ADDRESS_LINE_2 = "address_2";
    private static final String ZIP_CODE = "zip_code";
    private static final String CITY = "city";
    private static final String CURRENCIES = "currencies";
    private static final String COUNTRY_ISO = "iso";
    private static final String COUNTRY_ISO3 = "iso3";
    private static final String COUNTRY_NAME = "name";
    private static final String COUNTRY_PRINTABLE_NAME = "printable_name";
    private static final String COUNTRY_TAX_RATES = "tax_rates";
    private static final String EMAIL = "email";
    private static final String USER_LAST_NAME = "last_name";
    private static final String USER_FIRST_NAME = "first_name";
    private static final String MERCHANT = "merchant";
    private static final String WHITE_LABEL_APP = "white_label_app";
    private static final String NET_TAXATION = "net_taxation";
    private static final String RKSV_READY = "rksv_ready";
    private static final String RKSV_INITIATED = "rksv_initiated";
    private static final String WAIT_FOR_RECEIPT_MS = "wait_for_receipt_ms";
    private static final String REFRESH_RECEIPT_FREQ_MS = "refresh_receipt_freq_ms";
    /**
     * Joins the currency codes into one string for the Parcel and splits them back on reading, so
     * a code that itself contained ';' would come back as two codes.
     */
    private static final String CURRENCIES_SEPARATOR = ";";
    private final String name;
    private final String email;
    private final String externalId;
    /**
     * Comes from the top-level response "id", whereas id holds the merchant object's own "id".
     */
    private final int userId;
    private final String currency;
    private final String phoneNumber;
    private final int id;
    private final long amountLowerLimit;
    private final long amountUpperLimit;
    /**
     * The first two come from the white-label object; the three merchantServiceCharge values come
     * from the merchant object and are 0 when their key is missing or JSON null.
     */
    private final float serviceChargeAmount;
    private final float serviceChargeTax;
    private final float merchantServiceCharge;
    private final float merchantServiceChargeFixedAmount;
    private final float merchantServiceChargeTax;
    /**
     * One string of rates, each followed by a single space, e.g. [7, 19] becomes "7 19 "; an
     * absent array gives "".
     */
    private final String taxRatesArrayString;
    private final String countryCode;
    private final String countryLocale;
    private final int merchantCategoryCode;
    private final String customerSupportNumber;
    private final String addressLine1;
    private final String addressLine2;
    private final String zipCode;
    private final String city;
    /**
     * The JSON constructor adds only non-empty names, and getCurrencies hands out a copy, so
     * callers cannot change this set.
     */
    private final Set<String> currencies = new HashSet<>();
    private final String countryIso;
    private final String countryIso3;
    private final String countryName;
    private final String countryPrintableName;
    private final String countryTaxRatesArrayString;
    private final String userFirstName;
    private final String userLastName;
    private final boolean netTaxation;
    /**
     * Not final: the JSON constructor assigns these four in both a try and its catch, which a
     * final field does not allow.
     */
    private boolean rksv_ready;
    private boolean rksv_initiated;
    private int wait_for_receipt_ms;
    private int refresh_receipt_freq_ms;

    /**
     * Reads fields in exactly the order and types writeToParcel writes them; any mismatch shifts
     * every later read onto the wrong bytes.
     */
    public Merchant(final Parcel in) {
        name = in.readString();
        email = in.readString();
        externalId = in.readString();
        phoneNumber = in.readString();
        id = in.readInt();
        currency = in.readString();
        amountLowerLimit = in.readLong();
        amountUpperLimit = in.readLong();
        serviceChargeAmount = in.readFloat();
        serviceChargeTax = in.readFloat();
        merchantServiceCharge = in.readFloat();
        merchantServiceChargeFixedAmount = in.readFloat();
        merchantServiceChargeTax = in.readFloat();
        taxRatesArrayString = in.readString();
        // three strings that are read and ignored
        in.readString();
        in.readString();
        in.readString();
        // The country code comes only after the three skipped strings; writeToParcel fills those
        // slots with nulls to keep this alignment.
        countryCode = in.readString();
        countryLocale = in.readString();
        merchantCategoryCode = in.readInt();
        in.readByte(); // read and ignored
        customerSupportNumber = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        zipCode = in.readString();
        city = in.readString();
        countryIso = in.readString();
        countryIso3 = in.readString();
        countryName = in.readString();
        countryPrintableName = in.readString();
        countryTaxRatesArrayString = in.readString();
        userFirstName = in.readString();
        userLastName = in.readString();
        // A byte of 1 is true and any other byte is false; writeToParcel writes 0 for false. The
        // rksv flags below use the same rule.
        netTaxation = in.readByte() == (byte) 1;
        // Currency codes arrive as one ';'-joined string, e.g. "EUR;USD", and are split only after
        // all other fields are read; a null or empty string leaves the set empty.
        String currencies = in.readString();
        userId = in.readInt();
        rksv_ready = in.readByte() == (byte) 1;
        rksv_initiated = in.readByte() == (byte) 1;
        wait_for_receipt_ms = in.readInt();
        refresh_receipt_freq_ms = in.readInt();

        this.currencies.clear();
        if (!TextUtils.isEmpty(currencies))
            this.currencies.addAll(Arrays.asList(currencies.split(CURRENCIES_SEPARATOR)));
    }

    /**
     * getJSONObject throws JSONException when the response lacks a merchant or white_label_app
     * object or the merchant lacks a country object, so such a response fails here before any
     * field is set.
     */
    public Merchant(final JSONObject response) throws JSONException {
        final JSONObject merchantObject = response.getJSONObject(MERCHANT);
        final JSONObject whiteLabelObject = response.getJSONObject(WHITE_LABEL_APP);
        final JSONObject countryObject = merchantObject.getJSONObject(COUNTRY);

        if (merchantObject != null) {

            // optInt and optString give 0 and "" for a missing key, so these fields never make the
            // constructor fail.
            userId = response.optInt(ID);
            email = response.optString(EMAIL);
            name = merchantObject.optString(NAME);
            externalId = response.optString(EXTERNAL_ID);
            currency = merchantObject.optString(CURRENCY);
            phoneNumber = merchantObject.optString(PHONE_NUMBER);
            id = merchantObject.optInt(ID);
            amountLowerLimit = whiteLabelObject.optLong(AMOUNT_LOWER_LIMIT);
            amountUpperLimit = whiteLabelObject.optLong(AMOUNT_UPPER_LIMIT);
            // Both values must be present as numeric text: for a missing key optString yields "",
            // and Float.parseFloat then throws NumberFormatException, which this constructor does
            // not catch. For example, "1.5" becomes 1.5f.
            serviceChargeAmount = Float.parseFloat(whiteLabelObject.optString(SERVICE_CHARGE_AMOUNT));
            serviceChargeTax = Float.parseFloat(whiteLabelObject.optString(SERVICE_CHARGE_TAX));

            // isNull is true both for a missing key and for a JSON null, and either case gives 0.
            // Otherwise the text is parsed, e.g. "2.5" gives 2.5f, and non-numeric text throws
            // NumberFormatException. The tax and fixed-amount values below follow the same
            // pattern.
            String merchantServiceChargeString = merchantObject.isNull(SERVICE_CHARGE) ? null : merchantObject.optString(SERVICE_CHARGE);
            merchantServiceCharge = merchantServiceChargeString != null ? Float.parseFloat(merchantServiceChargeString) : 0;

            String merchantServiceChargeTaxString = merchantObject.isNull(SERVICE_CHARGE_TAX) ? null : merchantObject.optString(SERVICE_CHARGE_TAX);
            merchantServiceChargeTax = merchantServiceChargeTaxString != null ? Float.parseFloat(merchantServiceChargeTaxString) : 0;

            String merchantServiceChargeFixedAmountString = merchantObject.isNull(SERVICE_CHARGE_FIXED_AMOUNT) ? null : merchantObject.optString(SERVICE_CHARGE_FIXED_AMOUNT);
            merchantServiceChargeFixedAmount = merchantServiceChargeFixedAmountString != null ? Float.parseFloat(merchantServiceChargeFixedAmountString) : 0;

            countryCode = merchantObject.optString(COUNTRY_CODE);
            countryLocale = merchantObject.optString(LOCALE);
            merchantCategoryCode = merchantObject.optInt(MERCHANT_CATEGORY_CODE);
            customerSupportNumber = merchantObject.optString(CUSTOMER_SUPPORT_NUMBER);
            city = merchantObject.optString(CITY);
            zipCode = merchantObject.optString(ZIP_CODE);
            addressLine1 = merchantObject.optString(ADDRESS_LINE_1);
            addressLine2 = merchantObject.optString(ADDRESS_LINE_2);

            // Each rate is appended with a trailing space, e.g. ["7", "19"] gives "7 19 "; a
            // missing array leaves the string empty.
            StringBuilder taxRatesStringBuilder = new StringBuilder();
            JSONArray taxRates = whiteLabelObject.optJSONArray(TAX_RATES);
            if (taxRates != null) {
                for (int i = 0; i < taxRates.length(); i++) {
                    taxRatesStringBuilder.append(taxRates.optString(i)).append(" ");
                }
            }
            taxRatesArrayString = taxRatesStringBuilder.toString();

            // Empty entries are skipped and duplicates collapse in the set, so ["EUR", "", "EUR"]
            // leaves just EUR.
            currencies.clear();
            JSONArray currenciesArray = merchantObject.optJSONArray(CURRENCIES);
            if (currenciesArray != null) {
                for (int i = 0; i < currenciesArray.length(); i++) {
                    String currencyName = currenciesArray.optString(i);
                    if (!TextUtils.isEmpty(currencyName)) {
                        currencies.add(currencyName);
                    }
                }
            }

            countryIso = countryObject.optString(COUNTRY_ISO);
            countryIso3 = countryObject.optString(COUNTRY_ISO3);
            countryName = countryObject.optString(COUNTRY_NAME);
            countryPrintableName = countryObject.optString(COUNTRY_PRINTABLE_NAME);

            // Uses the same space-separated format as the white-label tax rates.
            StringBuilder countryTaxRatesStringBuilder = new StringBuilder();
            JSONArray countryTaxRates = countryObject.optJSONArray(COUNTRY_TAX_RATES);
            if (countryTaxRates != null) {
                for (int i = 0; i < countryTaxRates.length(); i++) {
                    countryTaxRatesStringBuilder.append(countryTaxRates.optString(i)).append(" ");
                }
            }
            countryTaxRatesArrayString = countryTaxRatesStringBuilder.toString();
            // getString and getBoolean throw JSONException when first_name, last_name or
            // net_taxation is missing, which fails the whole constructor; the rksv and
            // receipt-timing keys below are optional instead.
            userFirstName = response.getString(USER_FIRST_NAME);
            userLastName = response.getString(USER_LAST_NAME);

            netTaxation = merchantObject.getBoolean(NET_TAXATION);

            // getBoolean throws when the key is missing or its value cannot be read as a boolean;
            // each such case falls back to false.
            try {
                rksv_initiated = merchantObject.getBoolean(RKSV_INITIATED);
            } catch (JSONException e) {
                rksv_initiated = false;
            }

            try {
                rksv_ready = merchantObject.getBoolean(RKSV_READY);
            } catch (JSONException e) {
                rksv_ready = false;
            }

            // A missing or non-integer value falls back to 5000 ms here and to 3000 ms for the
            // refresh interval; the else branch uses the same defaults.
            try {
                wait_for_receipt_ms = merchantObject.getInt(WAIT_FOR_RECEIPT_MS);
            } catch (JSONException e) {
                wait_for_receipt_ms = 5000;
            }

            try {
                refresh_receipt_freq_ms = merchantObject.getInt(REFRESH_RECEIPT_FREQ_MS);
            } catch (JSONException e) {
                refresh_receipt_freq_ms = 3000;
            }


        } else {
            name = "";
            email = "";
            externalId = "";
            userId = -1;
            currency = null;
            phoneNumber = "";
            id = -1;
            amountLowerLimit = 0;
            amountUpperLimit = 0;
            serviceChargeTax = 0;
            serviceChargeAmount = 0;
            merchantServiceChargeTax = 0;
            merchantServiceCharge = 0;
            merchantServiceChargeFixedAmount = 0;
            taxRatesArrayString = "";
            countryCode = "";
            countryLocale = "";
            merchantCategoryCode = -1;
            customerSupportNumber = "";
            city = "";
            zipCode = "";
            addressLine1 = "";
            addressLine2 = "";
            currencies.clear();
            countryIso = "";
            countryIso3 = "";
            countryName = "";
            countryPrintableName = "";
            countryTaxRatesArrayString = "";
            userFirstName = "";
            userLastName = "";
            netTaxation = false;
            rksv_ready = false;
            rksv_initiated = false;
            wait_for_receipt_ms = 5000;
            refresh_receipt_freq_ms = 3000;
        }
    }

    public String getCountryLocale() {
        return countryLocale;
    }

    public String getTaxRatesArrayString() {
        return taxRatesArrayString;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSupportNumber() {
        return customerSupportNumber;
    }

    public int getId() {
        return id;
    }

    public long getAmountLowerLimit() {
        return amountLowerLimit;
    }

    public long getAmountUpperLimit() {
        return amountUpperLimit;
    }

    public float getServiceChargeAmount() {
        return serviceChargeAmount;
    }

    public float getServiceChargeTax() {
        return serviceChargeTax;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns a new HashSet on each call, so callers may change it without affecting this
     * merchant; its iteration order is not fixed.
     */
    public Set<String> getCurrencies() {
        return new HashSet<>(currencies);
    }

    public String getCountryIso() {
        return countryIso;
    }

    public String getCountryIso3() {
        return countryIso3;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryPrintableName() {
        return countryPrintableName;
    }

    public String getCountryTaxRatesArrayString() {
        return countryTaxRatesArrayString;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public boolean getNetTaxation() {
        return netTaxation;
    }

    public boolean isRksv_ready() {
        return rksv_ready;
    }

    public boolean isRksv_initiated() {
        return rksv_initiated;
    }

    public int getUserId() {
        return userId;
    }

    public float getMerchantServiceChargeTax() {
        return merchantServiceChargeTax;
    }

    public float getMerchantServiceChargeFixedAmount() {
        return merchantServiceChargeFixedAmount;
    }

    public float getMerchantServiceCharge() {
        return merchantServiceCharge;
    }

    public int getWait_for_receipt_ms() {
        return wait_for_receipt_ms;
    }

    public int getRefresh_receipt_freq_ms() {
        return refresh_receipt_freq_ms;
    }

    @Override
    public int describeContents() {
        // 0 states that the Parcel content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getName());
        dest.writeString(getEmail());
        dest.writeString(getExternalId());
        dest.writeString(getPhoneNumber());
        dest.writeInt(getId());
        dest.writeString(getCurrency());
        dest.writeLong(getAmountLowerLimit());
        dest.writeLong(getAmountUpperLimit());
        dest.writeFloat(getServiceChargeAmount());
        dest.writeFloat(getServiceChargeTax());
        dest.writeFloat(getMerchantServiceCharge());
        dest.writeFloat(getMerchantServiceChargeFixedAmount());
        dest.writeFloat(getMerchantServiceChargeTax());
        dest.writeString(getTaxRatesArrayString());
        // the three strings and the byte that the reader skips
        dest.writeString(null);
        dest.writeString(null);
        dest.writeString(null);
        dest.writeString(getCountryCode());
        dest.writeString(getCountryLocale());
        dest.writeInt(merchantCategoryCode);
        dest.writeByte((byte) 0);
        dest.writeString(getSupportNumber());
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(zipCode);
        dest.writeString(city);
        dest.writeString(countryIso);
        dest.writeString(countryIso3);
        dest.writeString(countryName);
        dest.writeString(countryPrintableName);
        dest.writeString(countryTaxRatesArrayString);
        dest.writeString(userFirstName);
        dest.writeString(userLastName);
        // Booleans are written as a byte of 1 or 0, which the reader compares against 1.
        dest.writeByte((byte) (getNetTaxation() ? 1 : 0));
        // Currencies become one ';'-joined string, e.g. {"EUR", "USD"} gives "EUR;USD" or
        // "USD;EUR" depending on the set's order. An empty set gives "", which the reader treats
        // as no currencies.
        dest.writeString(TextUtils.join(CURRENCIES_SEPARATOR, currencies.toArray(new String[currencies.size()])));
        dest.writeInt(getUserId());
        dest.writeByte((byte) (isRksv_ready() ? 1 : 0));
        dest.writeByte((byte) (isRksv_initiated() ? 1 : 0));
        dest.writeInt(wait_for_receipt_ms);
        dest.writeInt(refresh_receipt_freq_ms);
    }

    /**
     * Android finds this public static field by name to rebuild Merchant objects from a Parcel;
     * newArray only allocates an array of nulls.
     */
    public static final Creator<Merchant> CREATOR = new Creator<Merchant>() {
        @Override
        public Merchant createFromParcel(final Parcel in) {
            return new Merchant(in);
        }

        @Override
        public Merchant[] newArray(final int size) {
            return new Merchant[size];
        }
    };

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder("Merchant {");
        stringBuilder.append(" id:").append(getId()).append(" name:").append(getName());
        stringBuilder.append(" tel:").append(getPhoneNumber());
        stringBuilder.append(" email:").append(getEmail());
        stringBuilder.append(" user First Name: ").append(getUserFirstName());
        stringBuilder.append(" user Last Name: ").append(getUserLastName());
        stringBuilder.append(" externalId:").append(getExternalId());
        stringBuilder.append(" currency:").append(getCurrency());
        stringBuilder.append(" amount lower limit:").append(getAmountLowerLimit());
        stringBuilder.append(" amount upper limit:").append(getAmountUpperLimit());
        stringBuilder.append(" gateway login:");
        stringBuilder.append(" country iso: ").append(getCountryIso());
        stringBuilder.append(" country iso3: ").append(getCountryIso3());
        stringBuilder.append(" country name: ").append(getCountryName());
        stringBuilder.append(" country printable name: ").append(getCountryPrintableName());
        stringBuilder.append(" country tax rates: ").append(getCountryTaxRatesArrayString());
        stringBuilder.append(" country code:").append(getCountryCode());
        stringBuilder.append(" country locale:").append(getCountryLocale());
        stringBuilder.append(" net taxation:").append(getNetTaxation());
        stringBuilder.append(" user id:").append(getUserId());
        stringBuilder.append(" rksv ready:").append(isRksv_ready() ? "true" : "false");
        stringBuilder.append(" rksv initialised:").append(isRksv_initiated() ? "true" : "false");
        stringBuilder.append("}");
        stringBuilder.append(" wait_for_receipt_ms:").append(getWait_for_receipt_ms());
        stringBuilder.append(" refresh_receipt_freq_ms:").append(getRefresh_receipt_freq_ms());
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Uses only the merchant id, matching equals, so two instances with the same id but a
        // different user or different settings hash alike and compare equal.
        return getId();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Merchant && ((Merchant) obj).getId() == getId();
    }
}
