/*
 * Keeps the SDK's merchant, user, session, amount, card-pattern and firmware settings in one
 * private SharedPreferences file, and mirrors most of them in fields so getters answer from
 * memory. The constructor loads each mirrored value once and falls back to a default where a key
 * was never written. After that, each setter updates its field and then commits its own key at
 * once, so memory and storage stay in step one value at a time. Payment items, the firmware number
 * and URL, and the last terminal serial number are not mirrored, so their methods read storage on
 * every call. finish() drops the storage handle, so it must be the last call made on an instance.
 */
package de.evlabex.accept.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.evlabex.accept.sdk.model.PaymentItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key names are literal strings repeated across the constructor, the store methods and the
 * setters. Renaming a key in one place and not the others stops the value from coming back after a
 * restart.
 */
class Preferences {

    /**
     * Joins the currency set into one string on save and splits it again on load. A code that
     * itself contained a comma would come back as two entries.
     */
    private static final String CURRENCIES_SEPARATOR = ",";
    /**
     * Fallback for EFT_REGEX_UPDATE when that key has never been written.
     */
    private static final String DEFAULT_REGEX_UPDATE = "";
    /**
     * The four pattern defaults serve both as the fields' first values and as the constructor's
     * fallbacks. Once a setter stores a pattern, that stored text wins on every later load.
     */
    private final String DEFAULT_EFT_REGEX = "(^[^%]).{9}([^%])";
    private final String DEFAULT_CC_NUMBER_REGEX = "%\\*([0-9]{4}\\**[0-9]{4})\\^";
    private final String DEFAULT_EFT_NUMBER_REGEX = "[^\\*];([0-9]{4}\\**[0-9]{4})=";
    private final String DEFAULT_HOLDER_NAME_REGEX = "\\^([A-Za-z0-9\\/\\- \\.\\\\]+)\\^";
    private final String DEFAULT_EXPIRATION_DATE = "";
    /**
     * Sentinel for base_expires_in while no session expiry base has been stored.
     */
    private final Integer DEFAULT_EXPIRES_IN = -1;
    /**
     * Replaced as a whole, never changed in place. getCurrencies hands out a copy.
     */
    private Set<String> currencies = new HashSet<>();

    /**
     * These two keys are written together and removed together, so
     * getFirmwareNumberAndUrlOnBackend sees both or neither.
     */
    private static final String FIRMWARE_NUMBER = "FIRMWARE_NUMBER";
    private static final String FIRMWARE_URL = "FIRMWARE_URL";

    private String mMerchantName = null;
    private String mMerchantPhoneNumber = null;
    private String mMerchantZipCode = null;
    private String mMerchantAddressLine1 = null;
    private String mMerchantAddressLine2 = null;
    private String mMerchantCity = null;
    private String mCustomerSupportNumber = null;
    private String mUserName = null;
    private String mMerchantEmail = null;
    /**
     * Stays -1 until a user id is loaded or stored.
     */
    private int mUserId = -1;
    private String mUserFirstName = null;
    private String mUserLastName = null;
    private boolean merchantNetTaxation = false;
    private String mMerchantId = null;
    private String mCountryCode = null;
    private boolean isRksv_ready = false;
    private boolean isRksv_initiated = false;
    private String mCountryLocale = null;
    private String mTipType = null;
    private String mTaxRatesStringArray = null;
    private float mServiceChargePercent = 0;
    private float mServiceChargeTax = 0;
    private float mMerchantServiceCharge = 0;
    private float mMerchantServiceChargeTax = 0;
    private float mMerchantServiceChargeFixedAmount = 0;
    private boolean serviceChargeHidden = false;
    private String mCurrency = null;
    private Long mMinAmount = null;
    private Long mMaxAmount = null;
    private String mSessionToken = null;

    /**
     * Starts at 0, the int default, and changes only through setMerchantWait_for_receipt_ms, which
     * also persists it.
     */
    protected int wait_for_receipt_ms;

    protected int refresh_receipt_freq_ms;

    /**
     * Package-private, so code in the same package can read it directly as well as through
     * getEftRegexUpdate.
     */
    String regexLastUpdate = DEFAULT_REGEX_UPDATE;
    private String eftRegex = DEFAULT_EFT_REGEX;
    private String ccNumberRegex = DEFAULT_CC_NUMBER_REGEX;
    private String eftNumberRegex = DEFAULT_EFT_NUMBER_REGEX;
    private String holderNameRegex = DEFAULT_HOLDER_NAME_REGEX;
    /**
     * Loaded with a default of 90 when TIMEOUT_IN_SECONDS was never stored.
     */
    private int mTimeoutInSeconds;
    /**
     * Resolved from storage, or else from the default gratuity type held in the app resources.
     */
    private AcceptSDK.GratuityType gratuityType;
    /**
     * -1 when merchant_category_code was never stored.
     */
    private int merchantCategoryCode;
    /**
     * Held as raw text. It is "{}" when emv_config was never stored.
     */
    private String EMVConfigString;
    private String expirationDate = DEFAULT_EXPIRATION_DATE;
    private Integer baseExpiresIn = DEFAULT_EXPIRES_IN;

    /**
     * Handle to the app-private preferences file. It becomes null after finish().
     */
    private SharedPreferences sharedPreferences;


    /**
     * Reads the resource default gratuity type before opening storage, because that value is the
     * fallback for GRATUITY_TYPE further down.
     */
    Preferences(Context context) {

        String defaultGratuityType = context.getResources().getString(R.string.acceptsdk_default_gratuity_type);
        AcceptSDK.GratuityType gratuityType;
        // valueOf throws when the resource text names no constant. The catch turns that into null,
        // and the check below maps null to NONE. For example, a resource value of "FOO" ends up as
        // NONE.
        try {
            gratuityType = AcceptSDK.GratuityType.valueOf(defaultGratuityType);
        } catch (Exception e) {
            gratuityType = null;
        }

        if (gratuityType == null) {
            gratuityType = AcceptSDK.GratuityType.NONE;
        }

        // All keys live in this one named file. Changing the name makes every value saved earlier
        // invisible.
        sharedPreferences = context.getSharedPreferences("MOBILE_TERMINAL_SDK_PREFERENCES", Context.MODE_PRIVATE);
        // Null here means no currency has been chosen yet. storeAmountPreferences treats that case
        // as "take the currency passed in".
        mCurrency = sharedPreferences.getString("CURRENCY", null);
        // Tip type falls back to "1" when TIP_TYPE was never stored.
        mTipType = sharedPreferences.getString("TIP_TYPE", "1");
        // Both limits fall back to 0, so these Long fields hold a value after construction.
        mMinAmount = sharedPreferences.getLong("MIN_AMOUNT", 0);
        mMaxAmount = sharedPreferences.getLong("MAX_AMOUNT", 0);
        // The service charge percent and the four merchant charge values each fall back to 0 when
        // their keys are missing.
        mServiceChargePercent = sharedPreferences.getFloat("SERVICE_CHARGE", 0);
        mServiceChargeTax = sharedPreferences.getFloat("SERVICE_CHARGE_TAX", 0);
        mMerchantServiceCharge = sharedPreferences.getFloat("MERCHANT_SERVICE_CHARGE", 0);
        mMerchantServiceChargeTax = sharedPreferences.getFloat("MERCHANT_SERVICE_CHARGE_TAX", 0);
        mMerchantServiceChargeFixedAmount = sharedPreferences.getFloat("MERCHANT_SERVICE_CHARGE_FIXED_AMOUNT", 0);
        mTaxRatesStringArray = sharedPreferences.getString("TAX_RATES_ARRAY", null);
        // Merchant and user text fields fall back to the empty string. Country code, locale and
        // session token below fall back to null.
        mMerchantName = sharedPreferences.getString("MERCHANT_NAME", "");
        mUserName = sharedPreferences.getString("USERNAME", "");
        mMerchantPhoneNumber = sharedPreferences.getString("MERCHANT_PHONE_NUMBER", "");
        mCustomerSupportNumber = sharedPreferences.getString("CUSTOMER_SUPPORT_NUMBER", "");
        mMerchantEmail = sharedPreferences.getString("MERCHANT_EMAIL", "");
        mUserId = sharedPreferences.getInt("USER_ID", -1);
        mMerchantId = sharedPreferences.getString("MERCHANT_ID", "");
        mMerchantCity = sharedPreferences.getString("MERCHANT_CITY", "");
        mMerchantAddressLine1 = sharedPreferences.getString("MERCHANT_ADDRESS_LINE1", "");
        mMerchantAddressLine2 = sharedPreferences.getString("MERCHANT_ADDRESS_LINE2", "");
        mMerchantZipCode = sharedPreferences.getString("MERCHANT_ZIP_CODE", "");
        mCountryCode = sharedPreferences.getString("COUNTRY_CODE", null);
        mCountryLocale = sharedPreferences.getString("COUNTRY_LOCALE", null);
        mSessionToken = sharedPreferences.getString("SESSION_TOKEN", null);
        mTimeoutInSeconds = sharedPreferences.getInt("TIMEOUT_IN_SECONDS", 90);
        // The stored text is a constant name written by setGratuityType, which valueOf maps back
        // to the constant. When the key is absent, the validated resource default from above is
        // used.
        this.gratuityType = AcceptSDK.GratuityType.valueOf(sharedPreferences.getString("GRATUITY_TYPE", gratuityType.toString()));
        // Each stored pattern replaces its compiled-in default. When its key is absent, the
        // default constant is used instead.
        eftRegex = sharedPreferences.getString("eft_recognition_regex", DEFAULT_EFT_REGEX);
        ccNumberRegex = sharedPreferences.getString("cc_card_number_regex", DEFAULT_CC_NUMBER_REGEX);
        eftNumberRegex = sharedPreferences.getString("eft_card_number_regex", DEFAULT_EFT_NUMBER_REGEX);
        holderNameRegex = sharedPreferences.getString("cc_cardholder_regex", DEFAULT_HOLDER_NAME_REGEX);
        regexLastUpdate = sharedPreferences.getString("EFT_REGEX_UPDATE", DEFAULT_REGEX_UPDATE);
        merchantCategoryCode = sharedPreferences.getInt("merchant_category_code", -1);
        EMVConfigString = sharedPreferences.getString("emv_config", "{}");
        baseExpiresIn = sharedPreferences.getInt("base_expires_in", DEFAULT_EXPIRES_IN);
        expirationDate = sharedPreferences.getString("expiration_date", DEFAULT_EXPIRATION_DATE);

        // For example, the stored text "EUR,USD" splits into {"EUR","USD"}. An empty or missing
        // value gives an empty set rather than splitting, since "".split(",") would yield a set
        // with one empty entry.
        String tmp_currencies = sharedPreferences.getString("CURRENCIES", "");
        if (TextUtils.isEmpty(tmp_currencies)) {
            currencies = new HashSet<>();
        } else {
            currencies = new HashSet<>(Arrays.asList(tmp_currencies.split(CURRENCIES_SEPARATOR)));
        }

        // The two flag keys differ in case ("isRksv_ready" and "IsRksv_initiated").
        // storeMerchantInfo and the two setters use the same spellings, and they must keep
        // matching.
        isRksv_ready = sharedPreferences.getBoolean("isRksv_ready", false);

        isRksv_initiated = sharedPreferences.getBoolean("IsRksv_initiated", false);
    }

    /**
     * Releases the storage handle. Any later call that reads or writes storage throws
     * NullPointerException, so this call comes last.
     */
    protected void finish() {
        sharedPreferences = null;
    }

    void storeMerchantInfo(Merchant merchantInstance) {

        setMerchantAddressLine1(merchantInstance.getAddressLine1());
        setMerchantAddressLine2(merchantInstance.getAddressLine2());
        setMerchantCity(merchantInstance.getCity());
        setMerchantZipCode(merchantInstance.getZipCode());

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("COUNTRY_CODE", merchantInstance.getCountryCode());
        editor.putString("COUNTRY_LOCALE", merchantInstance.getCountryLocale());
        editor.putString("MERCHANT_NAME", merchantInstance.getName());
        editor.putString("MERCHANT_EMAIL", merchantInstance.getEmail());
        editor.putString("MERCHANT_PHONE_NUMBER", merchantInstance.getPhoneNumber());
        editor.putString("CUSTOMER_SUPPORT_NUMBER", merchantInstance.getSupportNumber());
        editor.putInt("USER_ID", merchantInstance.getUserId());
        editor.putString("user_first_name", merchantInstance.getUserFirstName());
        editor.putString("user_last_name", merchantInstance.getUserLastName());
        editor.putFloat("SERVICE_CHARGE_TAX", merchantInstance.getServiceChargeTax());
        editor.putFloat("MERCHANT_SERVICE_CHARGE", merchantInstance.getMerchantServiceCharge());
        editor.putFloat("MERCHANT_SERVICE_CHARGE_TAX", merchantInstance.getMerchantServiceChargeTax());
        editor.putFloat("MERCHANT_SERVICE_CHARGE_FIXED_AMOUNT", merchantInstance.getMerchantServiceChargeFixedAmount());
        editor.putBoolean("merchant_net_taxation", merchantInstance.getNetTaxation());
        // Concatenating with an empty string turns the id into text, so 42 becomes "42". This
        // matches the String field and the String read in the constructor.
        editor.putString("MERCHANT_ID", merchantInstance.getId() + "");

        // The flag keys keep exactly the spellings the constructor reads back.
        editor.putBoolean("IsRksv_initiated", merchantInstance.isRksv_initiated());
        editor.putBoolean("isRksv_ready", merchantInstance.isRksv_ready());

        // The fields take the same values staged above, so getters already return them while the
        // commit is still pending.
        mCountryCode = merchantInstance.getCountryCode();
        mCountryLocale = merchantInstance.getCountryLocale();
        mMerchantName = merchantInstance.getName();
        mMerchantEmail = merchantInstance.getEmail();
        mMerchantPhoneNumber = merchantInstance.getPhoneNumber();
        mCustomerSupportNumber = merchantInstance.getSupportNumber();
        mUserId = merchantInstance.getUserId();
        mUserFirstName = merchantInstance.getUserFirstName();
        mUserLastName = merchantInstance.getUserLastName();
        mServiceChargeTax = merchantInstance.getServiceChargeTax();
        mMerchantServiceCharge = merchantInstance.getMerchantServiceCharge();
        mMerchantServiceChargeTax = merchantInstance.getMerchantServiceChargeTax();
        mMerchantServiceChargeFixedAmount = merchantInstance.getMerchantServiceChargeFixedAmount();
        merchantNetTaxation = merchantInstance.getNetTaxation();
        mMerchantId = merchantInstance.getId() + "";
        isRksv_initiated = merchantInstance.isRksv_initiated();
        isRksv_ready = merchantInstance.isRksv_ready();
        // commit writes every staged key in one synchronous step.
        editor.commit();
    }

    /**
     * A null list returns at once and leaves the stored items untouched. An empty list stores
     * "[]", which restorePaymentItems reads back as an empty list. The key names, including the
     * "paymente" spelling, must match restorePaymentItems exactly.
     */
    void storePaymentItems(List<PaymentItem> paymentItems) {
        if (paymentItems == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        // A JSONException ends the loop. Objects already added to the array are still saved below.
        try {
            if (paymentItems.size() > 0) { // convert itemList into JSONArray
                for (PaymentItem item : paymentItems) {
                    JSONObject jsonObject = new JSONObject();
                    // The price goes through BigDecimal.toString so that its scale survives, for
                    // example 12.50 becomes "12.50". restorePaymentItems rebuilds it with new
                    // BigDecimal.
                    jsonObject.put("payment_item_gross_price", item.getPrice().toString());
                    jsonObject.put("paymente_item_quantity", item.getQuantity());
                    jsonObject.put("payment_item_note", item.getNote());
                    // The tax rate is stored as text, for example 19f becomes "19.0", and is read
                    // back with Float.parseFloat.
                    jsonObject.put("paymente_item_tax_rate", Float.toString(item.getTaxRate()));
                    jsonObject.put("paymente_item_id", item.getItemId());
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException ignored) {
        }
        // The array is written even when the list is empty, which replaces any earlier items.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("paymente_items", jsonArray.toString());
        editor.commit();
    }

    /**
     * Rebuilds the list saved by storePaymentItems. A missing key reads as "" and yields an empty
     * list.
     */
    List<PaymentItem> restorePaymentItems() {
        String itemListStr = sharedPreferences.getString("paymente_items", "");
        int quantity;
        BigDecimal price;
        String note;
        String taxRate;
        long itemId;
        List<PaymentItem> itemList = new ArrayList<>();
        // Only the JSONArray constructor can throw JSONException here, so stored text that does
        // not parse yields an empty list. The opt methods below return defaults instead of
        // throwing.
        try {
            if (itemListStr.length() > 0) { // convert itemListStr into itemList
                JSONArray itemsArray = new JSONArray(itemListStr);
                for (int i = 0; i < itemsArray.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, and the check
                    // below skips such entries.
                    JSONObject object = itemsArray.optJSONObject(i);
                    if (object != null) {
                        // A missing quantity or item id reads as 0, and a missing price reads as
                        // "0", which becomes BigDecimal zero.
                        quantity = object.optInt("paymente_item_quantity");
                        price = new BigDecimal(object.optString("payment_item_gross_price", "0"));
                        note = object.optString("payment_item_note");
                        taxRate = object.optString("paymente_item_tax_rate");
                        itemId = object.optLong("paymente_item_id");
                        PaymentItem item = new PaymentItem(quantity, note, price, Float.parseFloat(taxRate), itemId);
                        itemList.add(item);
                    }
                }
            }
        } catch (JSONException ignored) {
        }

        return itemList;
    }

    /**
     * Writes the same USERNAME key as setUserName and updates the same field.
     */
    void storeUserName(String userName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USERNAME", userName);
        mUserName = userName;
        editor.commit();
    }

    /**
     * Saves the amount limits, the service charge percent, the tax-rate text and the allowed
     * currency set in a single commit. The active currency is replaced only when needed.
     */
    void storeAmountPreferences(
            String currency,
                                long minAmount,
                                long maxAmount,
                                float serviceChargeAmount,
                                String taxRatesStringArray,
                                Set<String> currencies
                                ) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // If "EUR" is stored and the new set is {"EUR","USD"}, the stored currency is kept and the
        // currency argument is ignored. If the new set is {"USD"}, CURRENCY becomes the argument.
        // If nothing is stored, the argument is always used.
        if ((sharedPreferences.getString("CURRENCY", null) == null) || (!currencies.contains(sharedPreferences.getString("CURRENCY", null)))) {
            // set currency only if there was no previous currency set or if old currency is not contained in the new currencies
            editor.putString("CURRENCY", currency);
            mCurrency = currency;
        }
        editor.putLong("MIN_AMOUNT", minAmount);
        editor.putLong("MAX_AMOUNT", maxAmount);
        editor.putFloat("SERVICE_CHARGE", serviceChargeAmount);
        editor.putString("TAX_RATES_ARRAY", taxRatesStringArray);
        // The set is joined with commas, for example {"EUR","USD"} becomes "EUR,USD" in the set's
        // iteration order, and the constructor splits it again on load.
        editor.putString("CURRENCIES", (currencies != null ? TextUtils.join(CURRENCIES_SEPARATOR, currencies) : ""));

        mMinAmount = minAmount;
        mMaxAmount = maxAmount;
        mServiceChargePercent = serviceChargeAmount;
        mTaxRatesStringArray = taxRatesStringArray;
        // Copies the set so that later changes to the caller's set do not reach the state held
        // here.
        this.currencies = new HashSet<>(currencies);
        editor.commit();
    }

    /**
     * Returns a fresh copy, so a caller can change it without affecting this instance.
     */
    Set<String> getCurrencies() {
        return new HashSet<>(currencies);
    }

    String getEMVConfigString() {
        return EMVConfigString;
    }

    /**
     * Stores the configuration text as given. Nothing here parses it.
     */
    protected void setEMVConfig(String emvConfigString) {
        EMVConfigString = emvConfigString;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("emv_config", emvConfigString);
        editor.commit();
    }

    AcceptSDK.GratuityType getGratuityType() {
        return this.gratuityType;
    }

    /**
     * Stores name(), which is the text the constructor passes back to valueOf. A null argument
     * throws on name() after the field has already been set, so nothing is written to storage.
     */
    void setGratuityType(AcceptSDK.GratuityType gratuityType) {
        this.gratuityType = gratuityType;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("GRATUITY_TYPE", gratuityType.name());
        editor.commit();
    }

    /**
     * A null argument clears both keys. Otherwise both are written. Either way a single commit
     * applies the change.
     */
    void setFirmwareNumberAndUrlOnBackend(FirmwareNumberAndUrl firmwareNumberAndUrl) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (firmwareNumberAndUrl == null) {
            editor.remove(FIRMWARE_NUMBER);
            editor.remove(FIRMWARE_URL);
        } else {
            editor.putString(FIRMWARE_NUMBER, firmwareNumberAndUrl.getFwNumber());
            editor.putString(FIRMWARE_URL, firmwareNumberAndUrl.getFwUrl());
        }

        editor.commit();
    }

    /**
     * Returns null unless both values are present and non-empty, so a pair with only one half
     * stored reads as absent.
     */
    FirmwareNumberAndUrl getFirmwareNumberAndUrlOnBackend() {
        String fwNumber = sharedPreferences.getString(FIRMWARE_NUMBER, null);
        String fwUrl = sharedPreferences.getString(FIRMWARE_URL, null);

        if (TextUtils.isEmpty(fwNumber) || TextUtils.isEmpty(fwUrl)) {
            return null;
        } else {
            return new FirmwareNumberAndUrl(fwNumber, fwUrl);
        }
    }

    String getMerchantName() {
        return mMerchantName;
    }

    protected void setMerchantName(String merchantName) {
        this.mMerchantName = merchantName;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_NAME", mMerchantName);
        editor.commit();
    }

    String getMerchantPhoneNumber() {
        return mMerchantPhoneNumber;
    }

    protected void setMerchantPhoneNumber(String mMerchantPhoneNumber) {
        this.mMerchantPhoneNumber = mMerchantPhoneNumber;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_PHONE_NUMBER", this.mMerchantPhoneNumber);
        editor.commit();
    }

    String getMerchantZipCode() {
        return mMerchantZipCode;
    }

    /**
     * The private address setters are used by storeMerchantInfo. Each opens and commits its own
     * editor.
     */
    private void setMerchantZipCode(String mMerchantZipCode) {
        this.mMerchantZipCode = mMerchantZipCode;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_ZIP_CODE", this.mMerchantZipCode);
        editor.commit();
    }

    String getMerchantAddressLine1() {
        return mMerchantAddressLine1;
    }

    private void setMerchantAddressLine1(String mMerchantAddressLine1) {
        this.mMerchantAddressLine1 = mMerchantAddressLine1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_ADDRESS_LINE1", this.mMerchantAddressLine1);
        editor.commit();
    }

    String getMerchantAddressLine2() {
        return mMerchantAddressLine2;
    }

    private void setMerchantAddressLine2(String mMerchantAddressLine2) {
        this.mMerchantAddressLine2 = mMerchantAddressLine2;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_ADDRESS_LINE2", this.mMerchantAddressLine2);
        editor.commit();
    }

    String getMerchantCity() {
        return mMerchantCity;
    }

    private void setMerchantCity(String mMerchantCity) {
        this.mMerchantCity = mMerchantCity;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_CITY", this.mMerchantCity);
        editor.commit();
    }

    String getCustomerSupportNumber() {
        return mCustomerSupportNumber;
    }

    protected void setCustomerSupportNumber(String mCustomerSupportNumber) {
        this.mCustomerSupportNumber = mCustomerSupportNumber;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CUSTOMER_SUPPORT_NUMBER", this.mCustomerSupportNumber);
        editor.commit();
    }

    String getUserName() {
        return mUserName;
    }

    /**
     * Shares the USERNAME key with storeUserName.
     */
    protected void setUserName(String mUserName) {
        this.mUserName = mUserName;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USERNAME", this.mUserName);
        editor.commit();
    }

    String getMerchantEmail() {
        return mMerchantEmail;
    }

    protected void setMerchantEmail(String mMerchantEmail) {
        this.mMerchantEmail = mMerchantEmail;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_EMAIL", this.mMerchantEmail);
        editor.commit();
    }

    int getUserId() {
        return mUserId;
    }

    protected void setUserId(int mUserId) {
        this.mUserId = mUserId;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("USER_ID", this.mUserId);
        editor.commit();
    }

    String getUserFirstName() {
        return this.mUserFirstName;
    }

    /**
     * Also written by storeMerchantInfo under the same user_first_name key.
     */
    protected void setUserFirstName(String mUserFirstName) {
        this.mUserFirstName = mUserFirstName;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_first_name", this.mUserFirstName);
        editor.commit();
    }

    String getUserLastName() {
        return this.mUserLastName;
    }

    protected void setUserLastName(String mUserLastName) {
        this.mUserLastName = mUserLastName;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_last_name", this.mUserLastName);
        editor.commit();
    }

    boolean getMerchantNetTaxation() {
        return merchantNetTaxation;
    }

    /**
     * Shares the merchant_net_taxation key with storeMerchantInfo.
     */
    protected void setMerchantNetTaxation(boolean merchant_net_taxation) {
        this.merchantNetTaxation = merchant_net_taxation;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("merchant_net_taxation", this.merchantNetTaxation);
        editor.commit();
    }

    String getMerchantId() {
        return mMerchantId;
    }

    protected void setMerchantId(String mMerchantId) {
        this.mMerchantId = mMerchantId;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_ID", this.mMerchantId);
        editor.commit();
    }

    String getCountryCode() {
        return mCountryCode;
    }

    protected void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("COUNTRY_CODE", this.mCountryCode);
        editor.commit();
    }

    /**
     * Public, unlike most setters here. It writes the lowercase "isRksv_ready" key that the
     * constructor reads.
     */
    public void setRksv_ready(boolean isRksv_ready) {
        this.isRksv_ready = isRksv_ready;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isRksv_ready", this.isRksv_ready);
        editor.commit();
    }

    boolean isRksv_ready() {
        return isRksv_ready;
    }

    boolean isRksv_initiated() {
        return isRksv_initiated;
    }

    /**
     * Writes the capitalised "IsRksv_initiated" key, matching the constructor and
     * storeMerchantInfo.
     */
    public void setIsRksv_initiated(boolean isRksv_initiated) {
        this.isRksv_initiated = isRksv_initiated;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsRksv_initiated", this.isRksv_initiated);
        editor.commit();
    }

    String getCountryLocale() {
        return mCountryLocale;
    }

    protected void setCountryLocale(String mCountryLocale) {
        this.mCountryLocale = mCountryLocale;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("COUNTRY_LOCALE", this.mCountryLocale);
        editor.commit();
    }

    protected String getTipType() {
        return mTipType;
    }

    protected void setTipType(String mTipType) {
        this.mTipType = mTipType;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("TIP_TYPE", this.mTipType);
        editor.commit();
    }

    String getTaxRatesStringArray() {
        return mTaxRatesStringArray;
    }

    protected void setTaxRatesStringArray(String mTaxRatesStringArray) {
        this.mTaxRatesStringArray = mTaxRatesStringArray;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("TAX_RATES_ARRAY", this.mTaxRatesStringArray);
        editor.commit();
    }

    float getServiceChargePercent() {
        return mServiceChargePercent;
    }

    /**
     * Despite the name, this writes SERVICE_CHARGE, the same key storeAmountPreferences writes and
     * getServiceChargePercent returns.
     */
    void setServiceChargeAmount(float mServiceChargePercent) {
        this.mServiceChargePercent = mServiceChargePercent;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("SERVICE_CHARGE", this.mServiceChargePercent);
        editor.commit();
    }

    float getServiceChargeTaxPercent() {
        return mServiceChargeTax;
    }

    /**
     * Uses SERVICE_CHARGE_TAX, which storeMerchantInfo also writes.
     */
    void setServiceChargeTax(float mServiceChargeTax) {
        this.mServiceChargeTax = mServiceChargeTax;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("SERVICE_CHARGE_TAX", this.mServiceChargeTax);
        editor.commit();
    }

    float getMerchantServiceCharge() {
        return mMerchantServiceCharge;
    }

    void setMerchantServiceCharge(float mMerchantServiceCharge) {
        this.mMerchantServiceCharge = mMerchantServiceCharge;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("MERCHANT_SERVICE_CHARGE", this.mMerchantServiceCharge);
        editor.commit();
    }

    float getMerchantServiceChargeTax() {
        return mMerchantServiceChargeTax;
    }

    void setMerchantServiceChargeTax(float mMerchantServiceChargeTax) {
        this.mMerchantServiceChargeTax = mMerchantServiceChargeTax;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("MERCHANT_SERVICE_CHARGE_TAX", this.mMerchantServiceChargeTax);
        editor.commit();
    }

    float getMerchantServiceChargeFixedAmount() {
        return mMerchantServiceChargeFixedAmount;
    }

    void setMerchantServiceChargeFixedAmount(float mMerchantServiceChargeFixedAmount) {
        this.mMerchantServiceChargeFixedAmount = mMerchantServiceChargeFixedAmount;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("MERCHANT_SERVICE_CHARGE_FIXED_AMOUNT", this.mMerchantServiceChargeFixedAmount);
        editor.commit();
    }

    boolean getServiceChargeHidden() {
        return serviceChargeHidden;
    }

    /**
     * Persists the flag under service_charge_hidden as well as updating the field.
     */
    protected void setServiceChargeHidden(boolean serviceChargeHidden) {
        this.serviceChargeHidden = serviceChargeHidden;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("service_charge_hidden", this.serviceChargeHidden);
        editor.commit();
    }

    protected String getCurrency() {
        return mCurrency;
    }

    /**
     * Writes CURRENCY unconditionally, unlike storeAmountPreferences, which keeps an existing
     * currency that is still allowed.
     */
    protected void setCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CURRENCY", this.mCurrency);
        editor.commit();
    }

    Long getMinAmount() {
        return mMinAmount;
    }

    /**
     * The argument must be non-null, because putLong takes a primitive and unboxes it.
     */
    protected void setMinAmount(Long mMinAmount) {
        this.mMinAmount = mMinAmount;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("MIN_AMOUNT", this.mMinAmount);
        editor.commit();
    }

    Long getMaxAmount() {
        return mMaxAmount;
    }

    /**
     * Same rule as setMinAmount: the Long is unboxed for putLong, so it must be non-null.
     */
    protected void setMaxAmount(Long mMaxAmount) {
        this.mMaxAmount = mMaxAmount;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("MAX_AMOUNT", this.mMaxAmount);
        editor.commit();
    }

    String getSessionToken() {
        return mSessionToken;
    }

    /**
     * putString with a null value removes the key, so after a restart the constructor reads the
     * token back as null.
     */
    void setSessionToken(String mSessionToken) {
        this.mSessionToken = mSessionToken;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SESSION_TOKEN", this.mSessionToken);
        editor.commit();
    }

    protected int getMerchantWait_for_receipt_ms() {
        return wait_for_receipt_ms;
    }

    /**
     * Persists the wait time under wait_for_receipt_ms as well as holding it in the field.
     */
    protected void setMerchantWait_for_receipt_ms(int wait_for_receipt_ms) {
        this.wait_for_receipt_ms = wait_for_receipt_ms;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("wait_for_receipt_ms", this.wait_for_receipt_ms);
        editor.commit();
    }

    protected int getMerchantRefreshReceiptFreqMs() {
        return refresh_receipt_freq_ms;
    }

    /**
     * Persists the refresh interval under refresh_receipt_freq_ms as well as holding it in the
     * field.
     */
    protected void setMerchantRefreshReceiptFreqMs(int refresh_receipt_freq_ms) {
        this.refresh_receipt_freq_ms = refresh_receipt_freq_ms;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("refresh_receipt_freq_ms", this.refresh_receipt_freq_ms);
        editor.commit();
    }

    int getTimeoutInSeconds() {
        return this.mTimeoutInSeconds;
    }

    /**
     * Writes TIMEOUT_IN_SECONDS, the key whose fallback in the constructor is 90.
     */
    void setTimeoutSeconds(int timeoutInSeconds) {
        this.mTimeoutInSeconds = timeoutInSeconds;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("TIMEOUT_IN_SECONDS", this.mTimeoutInSeconds);
        editor.commit();
    }

    int getMerchantCategoryCode() {
        return this.merchantCategoryCode;
    }

    /**
     * Writes merchant_category_code, which the constructor reads with a fallback of -1.
     */
    void setMerchantCategoryCode(int merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("merchant_category_code", merchantCategoryCode);
        editor.commit();
    }

    protected String getEftRegexUpdate() {
        return regexLastUpdate;
    }

    /**
     * Stored as plain text under EFT_REGEX_UPDATE. Nothing here interprets it.
     */
    void setEftRegexUpdate(String regexUpdate) {
        this.regexLastUpdate = regexUpdate;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("EFT_REGEX_UPDATE", this.regexLastUpdate);
        editor.commit();
    }

    String getEftRegex() {
        return eftRegex;
    }

    /**
     * Each pattern setter replaces its default for good, because the constructor prefers the
     * stored key.
     */
    void setEftRegex(String regex) {
        this.eftRegex = regex;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("eft_recognition_regex", this.eftRegex);
        editor.commit();
    }

    String getCcNumberRegex() {
        return ccNumberRegex;
    }

    void setCcNumberRegex(String ccNumberRegex) {
        this.ccNumberRegex = ccNumberRegex;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cc_card_number_regex", this.ccNumberRegex);
        editor.commit();
    }

    protected String getEftNumberRegex() {
        return eftNumberRegex;
    }

    void setEftNumberRegex(String eftNumberRegex) {
        this.eftNumberRegex = eftNumberRegex;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("eft_card_number_regex", this.eftNumberRegex);
        editor.commit();
    }

    protected String getHolderNameRegex() {
        return holderNameRegex;
    }

    void setHolderNameRegex(String holderNameRegex) {
        this.holderNameRegex = holderNameRegex;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cc_cardholder_regex", this.holderNameRegex);
        editor.commit();
    }

    String getExpirationDate() {
        return expirationDate;
    }

    /**
     * The date text is stored and returned as given. Nothing here parses or compares it.
     */
    void setSessionExpirationAt(String dateString) {
        this.expirationDate = dateString;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("expiration_date", this.expirationDate);
        editor.commit();
    }

    Integer getBaseExpiresIn() {
        return baseExpiresIn;
    }

    /**
     * The argument must be non-null, because putInt unboxes the Integer. It is read back with -1
     * as the fallback.
     */
    void setSessionExpirationBase(Integer baseExpiresIn) {
        this.baseExpiresIn = baseExpiresIn;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("base_expires_in", this.baseExpiresIn);
        editor.commit();
    }

    /**
     * Not mirrored in a field. It is written straight to last_used_serial_number.
     */
    void setLastUsedTerminalSerialNumber(String serialNumber) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_used_serial_number", serialNumber);
        editor.commit();
    }

    /**
     * Reads storage on every call and returns "" when no serial number has been stored.
     */
    String getLastUsedTerminalSerialNumber() {
        return sharedPreferences.getString("last_used_serial_number", "");
    }

}
