/*
 * Holds terminal and merchant settings for card transactions and converts them between two JSON
 * shapes. fromUserData reads a user data object, looking each key up first at the top level, then
 * under a nested merchant object, then under that object's white_label_app child. Along the way it
 * turns country, currency and locale names into numeric codes, a fraction-digit exponent and a
 * two-letter language. serialize and deserialize round-trip the already converted values through
 * an indented JSON string using the same keys. Integer fields use -1 and object fields null to
 * mean not set, and both readers leave a field at that value when its key is absent.
 */
package de.evlabex.accept.sdk.model;

import android.text.TextUtils;

import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.util.CountryCode;
import de.evlabex.accept.sdk.util.CurrencyCode;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances start with every field unset; fromUserData and deserialize are the two factories that
 * fill them, and every setter except setOperatorPIN lets callers change single values afterwards.
 */
public class EMVConfig {
    /**
     * Keys shared by the user data input and the serialized form;
     * TERMINAL_CURRENCY_DEFAULT_CODE_KEY is only read from user data, while
     * TERMINAL_CURRENCY_EXPONENT_KEY is only written by serialize and read by deserialize, because
     * fillWithUserData derives the exponent from the currency name instead of reading it.
     */
    private static String TERMINAL_TYPE_KEY = "cnp_terminal_type";
    private static String POS_ENTRY_MODE_KEY = "cnp_pos_entry_mode";
    private static String TERMINAL_COUNTRY_CODE_KEY = "country_code";
    private static String TERMINAL_CAPABILITIES_KEY = "cnp_terminal_capabilities";
    private static String TERMINAL_ADDITIONAL_CAPABILITIES_KEY = "cnp_terminal_additional_capabilities";
    private static String TERMINAL_CURRENCY_CODE_KEY = "currency";
    private static String TERMINAL_CURRENCY_DEFAULT_CODE_KEY = "default_currency";
    private static final String TERMINAL_CURRENCY_EXPONENT_KEY = "TerminalCurrencyExponent";
    private static String MERCHANT_CATEGORY_CODE_KEY = "merchant_category_code";
    private static String MERCHANT_NAME_AND_LOCATION_KEY = "name";
    private static String TRANSACTION_CATEGORY_CODE_KEY = "cnp_transaction_category_code";
    private static String MERCHANT_LANGUAGE_KEY = "locale";
    private static String TRANSACTION_TYPE_KEY = "cnp_transaction_type";
    private static String ACQUIRER_IDENTIFIER_KEY = "acquirer_identifier";
    private static String TERMINAL_IDENTIFIER_KEY = "terminal_id";
    private static String MERCHANT_IDENTIFIER_KEY = "cnp_merchant_identifier";
    private static String APPLICATION_VERSION_NUMBER_KEY = "cnp_application_version_number";
    private static String TAC_DEFAULT_KEY = "cnp_tac_default";
    private static String TAC_ONLINE_KEY = "cnp_tac_online";
    private static String TAC_DENIAL_KEY = "cnp_tac_denial";
    private static String FORCE_ONLINE_KEY = "cnp_force_online";
    private static String TARGET_PERCENTAGE_KEY = "cnp_target_percentage";
    private static String MAX_TARGET_PERCENTAGE_KEY = "cnp_max_target_percentage";
    private static String THRESHOLD_VALUE_KEY = "cnp_treshold_value";
    private static String FLOOR_LIMIT_KEY = "cnp_floor_limit";
    private static String TDOL_TAG_KEY = "cnp_tdol";
    private static String DDOL_TAG_KEY = "cnp_ddol";
    private static String CONSTRAINT_CHECKS_KEY = "cnp_constraint_checks";
    private static String OPERATOR_PIN = "cnp_operator_pin";

    /**
     * Names of the nested objects searched when a key is missing or JSON null at the top level:
     * first jsonObject.merchant, then jsonObject.merchant.white_label_app.
     */
    private static String PRIORITY1 = "merchant";
    private static String PRIORITY2 = "white_label_app";

    /**
     * -1 marks an integer setting as not configured; fillWithUserData passes the current value
     * back to the setter when a key is missing, so a fresh object keeps this marker.
     */
    private int POSEntryMode = -1;
    private int TerminalType = -1;
    /**
     * Numeric country code from CountryCode.getNumeric, not the string code found in user data.
     */
    private int TerminalCountryCode = -1;
    private String TerminalCapabilities = null;
    private String TerminalAdditionalCapabilities = null;
    /**
     * Numeric currency code; the matching fraction-digit count is kept separately in
     * TerminalCurrencyExponent, for example 2 for EUR.
     */
    private int TerminalCurrencyCode = -1;
    private long TerminalCurrencyExponent = -1;
    private int MerchantCategoryCode = -1; // MCC
    private String MerchantNameAndLocation = null;
    private String TransactionCategoryCode = null;
    /**
     * Two lowercase letters derived from the locale string, or en when no two letters can be
     * taken.
     */
    private String MerchantLanguage = null;
    private int TransactionType = -1;

    /**
     * Decimal values are kept as BigDecimal and written with toPlainString, so a value parsed from
     * 1E+3 serializes as 1000 rather than in exponent form.
     */
    private BigDecimal AcquirerIdentifier = null;
    private String TerminalIdentifier = null;
    private String MerchantIdentifier = null;
    private String ApplicationVersionNumber = null;

    private String TACDefault = null;
    private String TACOnline = null;
    private String TACDenial = null;
    /**
     * These three are read from user data as strings and then parsed, so both a JSON number and a
     * numeric string are accepted.
     */
    private int ForceOnline = -1;
    private int TargetPercentage = -1;
    private int MaxTargetPercentage = -1;
    private BigDecimal ThresholdValue = null;
    private BigDecimal FloorLimit = null;

    private String TDOL = null;
    private String DDOL = null;
    private String ConstraintChecks = null;
    /**
     * Kept as the raw string; getOperatorPIN parses it on each call.
     */
    private String OperatorPIN = null;


    /**
     * Copies each setting from user data, resolving every key through checkField. Each statement
     * calls checkField twice, once to test and once to read, and falls back to the field's current
     * value when checkField returns null. A JSONException, including one raised during lookup when
     * the merchant object is missing, stops the method at that key and leaves later fields unset.
     */
    private void fillWithUserData(JSONObject jsonObject) throws JSONException {
        // getInt accepts a JSON number or a numeric string; any other value throws JSONException
        // and ends the fill here.
        setPOSEntryMode((checkField(jsonObject, POS_ENTRY_MODE_KEY) != null) ? (checkField(jsonObject, POS_ENTRY_MODE_KEY).getInt(POS_ENTRY_MODE_KEY)) : POSEntryMode);
        setTerminalType((checkField(jsonObject, TERMINAL_TYPE_KEY) != null) ? (checkField(jsonObject, TERMINAL_TYPE_KEY).getInt(TERMINAL_TYPE_KEY)) : TerminalType);

        // Country arrives as a string code and is mapped to its numeric form; when there is no
        // string or CountryCode.getByCode returns null, the field keeps its current value.
        String country = (checkField(jsonObject, TERMINAL_COUNTRY_CODE_KEY) != null) ? (checkField(jsonObject, TERMINAL_COUNTRY_CODE_KEY).getString(TERMINAL_COUNTRY_CODE_KEY)) : null;

        CountryCode countryCode = (country != null) ? CountryCode.getByCode(country) : null;
        setTerminalCountryCode(countryCode == null ? TerminalCountryCode : countryCode.getNumeric());

        // Capability strings are copied as given, with no length or format check.
        setTerminalCapabilities((checkField(jsonObject, TERMINAL_CAPABILITIES_KEY) != null) ? (checkField(jsonObject, TERMINAL_CAPABILITIES_KEY).getString(TERMINAL_CAPABILITIES_KEY)) : TerminalCapabilities);
        setTerminalAdditionalCapabilities((checkField(jsonObject, TERMINAL_ADDITIONAL_CAPABILITIES_KEY) != null) ? (checkField(jsonObject, TERMINAL_ADDITIONAL_CAPABILITIES_KEY).getString(TERMINAL_ADDITIONAL_CAPABILITIES_KEY)) : TerminalAdditionalCapabilities);

        // The currency name is turned into its numeric code through CurrencyCode.
        setTerminalCurrencyCode((checkField(jsonObject, TERMINAL_CURRENCY_CODE_KEY) != null) ? (getNumericCurrencyCode(checkField(jsonObject, TERMINAL_CURRENCY_CODE_KEY).getString(TERMINAL_CURRENCY_CODE_KEY))) : TerminalCurrencyCode);

        // Only when the currency key gave nothing, so the field is still negative, is
        // default_currency used, and the exponent is then taken from that same key so code and
        // exponent describe one currency. Example: no currency but default_currency EUR gives the
        // EUR numeric code and exponent 2.
        if (getTerminalCurrencyCode() < 0) {
            setTerminalCurrencyCode((checkField(jsonObject, TERMINAL_CURRENCY_DEFAULT_CODE_KEY) != null) ? (getNumericCurrencyCode(checkField(jsonObject, TERMINAL_CURRENCY_DEFAULT_CODE_KEY).getString(TERMINAL_CURRENCY_DEFAULT_CODE_KEY))) : TerminalCurrencyCode);
            setTerminalCurrencyExponent((checkField(jsonObject, TERMINAL_CURRENCY_DEFAULT_CODE_KEY) != null) ? (getCurrencyExponent(checkField(jsonObject, TERMINAL_CURRENCY_DEFAULT_CODE_KEY).getString(TERMINAL_CURRENCY_DEFAULT_CODE_KEY))) : TerminalCurrencyExponent);
        } else {
            // The currency key supplied the code, so it supplies the exponent too.
            setTerminalCurrencyExponent((checkField(jsonObject, TERMINAL_CURRENCY_CODE_KEY) != null) ? (getCurrencyExponent(checkField(jsonObject, TERMINAL_CURRENCY_CODE_KEY).getString(TERMINAL_CURRENCY_CODE_KEY))) : TerminalCurrencyExponent);
        }


        setMerchantCategoryCode((checkField(jsonObject, MERCHANT_CATEGORY_CODE_KEY) != null) ? (checkField(jsonObject, MERCHANT_CATEGORY_CODE_KEY).getInt(MERCHANT_CATEGORY_CODE_KEY)) : MerchantCategoryCode);
        setMerchantNameAndLocation((checkField(jsonObject, MERCHANT_NAME_AND_LOCATION_KEY) != null) ? (checkField(jsonObject, MERCHANT_NAME_AND_LOCATION_KEY).getString(MERCHANT_NAME_AND_LOCATION_KEY)) : MerchantNameAndLocation);
        setTransactionCategoryCode((checkField(jsonObject, TRANSACTION_CATEGORY_CODE_KEY) != null) ? (checkField(jsonObject, TRANSACTION_CATEGORY_CODE_KEY).getString(TRANSACTION_CATEGORY_CODE_KEY)) : TransactionCategoryCode);
        // The locale is cut to a two-letter language, for example de_DE becomes de.
        setMerchantLanguage((checkField(jsonObject, MERCHANT_LANGUAGE_KEY) != null) ? (getLocaleLanguageISO2(checkField(jsonObject, MERCHANT_LANGUAGE_KEY).getString(MERCHANT_LANGUAGE_KEY))) : MerchantLanguage);
        setTransactionType((checkField(jsonObject, TRANSACTION_TYPE_KEY) != null) ? (checkField(jsonObject, TRANSACTION_TYPE_KEY).getInt(TRANSACTION_TYPE_KEY)) : TransactionType);

        // An empty string is skipped like a missing key; any other text must parse as a decimal,
        // otherwise new BigDecimal throws NumberFormatException, which is not a JSONException and
        // so propagates out of fromUserData.
        setAcquirerIdentifier((checkField(jsonObject, ACQUIRER_IDENTIFIER_KEY) != null && !TextUtils.isEmpty(checkField(jsonObject, ACQUIRER_IDENTIFIER_KEY).getString(ACQUIRER_IDENTIFIER_KEY))) ? (new BigDecimal(checkField(jsonObject, ACQUIRER_IDENTIFIER_KEY).getString(ACQUIRER_IDENTIFIER_KEY))) : AcquirerIdentifier);
        setTerminalIdentifier((checkField(jsonObject, TERMINAL_IDENTIFIER_KEY) != null) ? (checkField(jsonObject, TERMINAL_IDENTIFIER_KEY).getString(TERMINAL_IDENTIFIER_KEY)) : TerminalIdentifier);
        setMerchantIdentifier((checkField(jsonObject, MERCHANT_IDENTIFIER_KEY) != null) ? (checkField(jsonObject, MERCHANT_IDENTIFIER_KEY).getString(MERCHANT_IDENTIFIER_KEY)) : MerchantIdentifier);

        setApplicationVersionNumber((checkField(jsonObject, APPLICATION_VERSION_NUMBER_KEY) != null) ? (checkField(jsonObject, APPLICATION_VERSION_NUMBER_KEY).getString(APPLICATION_VERSION_NUMBER_KEY)) : ApplicationVersionNumber);


        setTACDefault((checkField(jsonObject, TAC_DEFAULT_KEY) != null) ? (checkField(jsonObject, TAC_DEFAULT_KEY).getString(TAC_DEFAULT_KEY)) : TACDefault);
        setTACOnline((checkField(jsonObject, TAC_ONLINE_KEY) != null) ? (checkField(jsonObject, TAC_ONLINE_KEY).getString(TAC_ONLINE_KEY)) : TACOnline);
        setTACDenial((checkField(jsonObject, TAC_DENIAL_KEY) != null) ? (checkField(jsonObject, TAC_DENIAL_KEY).getString(TAC_DENIAL_KEY)) : TACDenial);

        // Integer.parseInt is applied to the string form; a non-numeric value such as yes prints a
        // stack trace and keeps the previous value, so one bad entry does not stop the rest of the
        // fill.
        try {
            setForceOnline((checkField(jsonObject, FORCE_ONLINE_KEY) != null) ? (Integer.parseInt(checkField(jsonObject, FORCE_ONLINE_KEY).getString(FORCE_ONLINE_KEY))) : ForceOnline);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            setForceOnline(ForceOnline);
        }
        try {
            setTargetPercentage((checkField(jsonObject, TARGET_PERCENTAGE_KEY) != null) ? (Integer.parseInt(checkField(jsonObject, TARGET_PERCENTAGE_KEY).getString(TARGET_PERCENTAGE_KEY))) : TargetPercentage);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            setTargetPercentage(TargetPercentage);
        }
        try {
            setMaxTargetPercentage((checkField(jsonObject, MAX_TARGET_PERCENTAGE_KEY) != null) ? (Integer.parseInt(checkField(jsonObject, MAX_TARGET_PERCENTAGE_KEY).getString(MAX_TARGET_PERCENTAGE_KEY))) : MaxTargetPercentage);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            setMaxTargetPercentage(MaxTargetPercentage);
        }
        // Same empty-string rule as the acquirer identifier: empty means keep the current value.
        setThresholdValue((checkField(jsonObject, THRESHOLD_VALUE_KEY) != null && !TextUtils.isEmpty(checkField(jsonObject, THRESHOLD_VALUE_KEY).getString(THRESHOLD_VALUE_KEY))) ? (new BigDecimal(checkField(jsonObject, THRESHOLD_VALUE_KEY).getString(THRESHOLD_VALUE_KEY))) : ThresholdValue);
        setFloorLimit((checkField(jsonObject, FLOOR_LIMIT_KEY) != null && !TextUtils.isEmpty(checkField(jsonObject, FLOOR_LIMIT_KEY).getString(FLOOR_LIMIT_KEY))) ? (new BigDecimal(checkField(jsonObject, FLOOR_LIMIT_KEY).getString(FLOOR_LIMIT_KEY))) : FloorLimit);

        // Data object lists and constraint strings are stored exactly as given.
        setTDOL((checkField(jsonObject, TDOL_TAG_KEY) != null) ? (checkField(jsonObject, TDOL_TAG_KEY).getString(TDOL_TAG_KEY)) : TDOL);
        setDDOL((checkField(jsonObject, DDOL_TAG_KEY) != null) ? (checkField(jsonObject, DDOL_TAG_KEY).getString(DDOL_TAG_KEY)) : DDOL);
        setConstraintChecks((checkField(jsonObject, CONSTRAINT_CHECKS_KEY) != null) ? (checkField(jsonObject, CONSTRAINT_CHECKS_KEY).getString(CONSTRAINT_CHECKS_KEY)) : ConstraintChecks);
        // The operator PIN is stored as text; its setter is private, so only this method and
        // deserialize can set it.
        setOperatorPIN((checkField(jsonObject, OPERATOR_PIN) != null) ? (checkField(jsonObject, OPERATOR_PIN).getString(OPERATOR_PIN)) : OperatorPIN);
    }

    /**
     * Builds a config from user data and returns it even when a JSONException cuts the fill short,
     * so callers receive a partially filled object rather than an error, with every field not yet
     * reached left unset.
     */
    public static EMVConfig fromUserData(JSONObject jsonObject) {
        EMVConfig result = new EMVConfig();
        try {
            result.fillWithUserData(jsonObject);
        } catch (JSONException e) {
            return result;
        }

        return result;
    }

    /**
     * Returns the object holding a non-null value for key: the root, else merchant, else
     * merchant.white_label_app, or null when none has it. If the root lacks the key and has no
     * merchant object, getJSONObject throws JSONException instead of returning null.
     */
    private static JSONObject checkField(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.has(key) && !jsonObject.isNull(key) ? jsonObject : getObjectPriority1(jsonObject, key);
    }

    /**
     * Third level of the lookup; it returns null when white_label_app lacks the key or holds JSON
     * null, but throws JSONException when merchant or white_label_app is absent.
     */
    private static JSONObject getObjectPriority2(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getJSONObject(PRIORITY1).getJSONObject(PRIORITY2).has(key) && !jsonObject.getJSONObject(PRIORITY1).getJSONObject(PRIORITY2).isNull(key) ? jsonObject.getJSONObject(PRIORITY1).getJSONObject(PRIORITY2) : null;
    }

    /**
     * Second level; checks merchant and defers to getObjectPriority2 when the key is absent or
     * JSON null there.
     */
    private static JSONObject getObjectPriority1(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getJSONObject(PRIORITY1).has(key) && !jsonObject.getJSONObject(PRIORITY1).isNull(key) ? jsonObject.getJSONObject(PRIORITY1) : getObjectPriority2(jsonObject, key);
    }

    /**
     * Public helper mapping a currency name to its numeric code through
     * CurrencyCode.getCodeByName.
     */
    public static int getNumericCurrencyCode(String key) {
        CurrencyCode c = CurrencyCode.getCodeByName(key);
        return c.getNumericCode();
    }

    /**
     * Takes the first two characters and lowercases them; a result shorter than two characters
     * becomes en. Examples: EN_us gives en, de gives de, while x and the empty string give en.
     */
    private static String getLocaleLanguageISO2(String input) {
        String l = input.length() > 2 ? input.substring(0, 2) : input;
        l = l.toLowerCase();
        return l.length() == 2 ? l : "en";
    }

    /**
     * Uses java.util.Currency, so key must be an ISO 4217 code such as EUR, giving 2, or JPY,
     * giving 0; an unknown code makes getInstance throw IllegalArgumentException, which propagates
     * to the caller.
     */
    public static long getCurrencyExponent(String key) {
        Currency c = Currency.getInstance(key);
        return c.getDefaultFractionDigits();
    }


    /**
     * Writes the converted fields, not the user data shape, as JSON: country and currency appear
     * as numbers and the exponent under its own key. org.json drops a key whose value is null, so
     * unset object fields are absent from the output and deserialize leaves them null, while unset
     * integer fields appear as -1.
     */
    public String serialize() {
        JSONObject o = new JSONObject();
        // Any exception here stops the remaining puts, so the output then holds only the keys
        // written before it.
        try {
            o.put(POS_ENTRY_MODE_KEY, POSEntryMode);
            o.put(TERMINAL_TYPE_KEY, TerminalType);
            o.put(TERMINAL_COUNTRY_CODE_KEY, TerminalCountryCode);
            o.put(TERMINAL_CAPABILITIES_KEY, TerminalCapabilities);
            o.put(TERMINAL_ADDITIONAL_CAPABILITIES_KEY, TerminalAdditionalCapabilities);
            o.put(TERMINAL_CURRENCY_CODE_KEY, TerminalCurrencyCode);
            o.put(TERMINAL_CURRENCY_EXPONENT_KEY, TerminalCurrencyExponent);
            o.put(MERCHANT_CATEGORY_CODE_KEY, MerchantCategoryCode);
            o.put(MERCHANT_NAME_AND_LOCATION_KEY, MerchantNameAndLocation);
            o.put(TRANSACTION_CATEGORY_CODE_KEY, TransactionCategoryCode);
            o.put(MERCHANT_NAME_AND_LOCATION_KEY, MerchantNameAndLocation);
            o.put(MERCHANT_LANGUAGE_KEY, MerchantLanguage);
            o.put(TRANSACTION_TYPE_KEY, TransactionType);

            // Decimals are written as plain strings and parsed again with new BigDecimal in
            // deserialize.
            o.put(ACQUIRER_IDENTIFIER_KEY, AcquirerIdentifier == null ? null : AcquirerIdentifier.toPlainString());
            o.put(TERMINAL_IDENTIFIER_KEY, TerminalIdentifier);
            o.put(MERCHANT_IDENTIFIER_KEY, MerchantIdentifier);
            o.put(APPLICATION_VERSION_NUMBER_KEY, ApplicationVersionNumber);
            o.put(TAC_DEFAULT_KEY, TACDefault);
            o.put(TAC_ONLINE_KEY, TACOnline);
            o.put(TAC_DENIAL_KEY, TACDenial);
            o.put(FORCE_ONLINE_KEY, ForceOnline);
            o.put(TARGET_PERCENTAGE_KEY, TargetPercentage);
            o.put(MAX_TARGET_PERCENTAGE_KEY, MaxTargetPercentage);
            o.put(THRESHOLD_VALUE_KEY, ThresholdValue == null ? null : ThresholdValue.toPlainString());
            o.put(FLOOR_LIMIT_KEY, FloorLimit == null ? null : FloorLimit.toPlainString());
            o.put(TDOL_TAG_KEY, TDOL);
            o.put(DDOL_TAG_KEY, DDOL);
            o.put(CONSTRAINT_CHECKS_KEY, ConstraintChecks);
            o.put(OPERATOR_PIN, OperatorPIN);
        } catch (Exception ex) {
            //ignore
        }


        try {
            // toString(2) indents each nesting level by two spaces; on JSONException the empty
            // object text is returned instead.
            return o.toString(2);
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Rebuilds a config from serialize output. Each key is applied only if present, so absent keys
     * keep the -1 or null defaults. Any exception, including invalid JSON or a non-numeric decimal
     * string, is passed with its message to L.d and ends reading, returning the fields set up to
     * that point; invalid JSON therefore yields a config with nothing set.
     */
    public static EMVConfig deserialize(String serialized) {
        EMVConfig result = new EMVConfig();
        try {
            JSONObject o = new JSONObject(serialized);

            if (o.has(POS_ENTRY_MODE_KEY)) {
                result.setPOSEntryMode(o.getInt(POS_ENTRY_MODE_KEY));
            }
            if (o.has(TERMINAL_TYPE_KEY)) {
                result.setTerminalType(o.getInt(TERMINAL_TYPE_KEY));
            }
            if (o.has(TERMINAL_COUNTRY_CODE_KEY)) {
                // Country is read here as the numeric code serialize wrote, not the string code
                // that fromUserData accepts.
                result.setTerminalCountryCode(o.getInt(TERMINAL_COUNTRY_CODE_KEY));
            }
            if (o.has(TERMINAL_CAPABILITIES_KEY)) {
                result.setTerminalCapabilities(o.getString(TERMINAL_CAPABILITIES_KEY));
            }
            if (o.has(TERMINAL_ADDITIONAL_CAPABILITIES_KEY)) {
                result.setTerminalAdditionalCapabilities(o.getString(TERMINAL_ADDITIONAL_CAPABILITIES_KEY));
            }
            if (o.has(TERMINAL_CURRENCY_CODE_KEY)) {
                // Currency is likewise read as the numeric code, with no name lookup.
                result.setTerminalCurrencyCode(o.getInt(TERMINAL_CURRENCY_CODE_KEY));
            }
            if (o.has(TERMINAL_CURRENCY_EXPONENT_KEY)) {
                // Read as int and widened to long by the setter.
                result.setTerminalCurrencyExponent(o.getInt(TERMINAL_CURRENCY_EXPONENT_KEY));
            }
            if (o.has(MERCHANT_CATEGORY_CODE_KEY)) {
                result.setMerchantCategoryCode(o.getInt(MERCHANT_CATEGORY_CODE_KEY));
            }
            if (o.has(MERCHANT_NAME_AND_LOCATION_KEY)) {
                result.setMerchantNameAndLocation(o.getString(MERCHANT_NAME_AND_LOCATION_KEY));
            }
            if (o.has(TRANSACTION_CATEGORY_CODE_KEY)) {
                result.setTransactionCategoryCode(o.getString(TRANSACTION_CATEGORY_CODE_KEY));
            }
            if (o.has(MERCHANT_LANGUAGE_KEY)) {
                // The language is taken as stored, without the two-letter reduction fromUserData
                // applies.
                result.setMerchantLanguage(o.getString(MERCHANT_LANGUAGE_KEY));
            }
            if (o.has(TRANSACTION_TYPE_KEY)) {
                result.setTransactionType(o.getInt(TRANSACTION_TYPE_KEY));
            }

            if (o.has(ACQUIRER_IDENTIFIER_KEY)) {
                // A stored decimal string that does not parse throws NumberFormatException, which
                // the catch below turns into an early return.
                result.setAcquirerIdentifier(new BigDecimal(o.getString(ACQUIRER_IDENTIFIER_KEY)));
            }
            if (o.has(TERMINAL_IDENTIFIER_KEY)) {
                result.setTerminalIdentifier(o.getString(TERMINAL_IDENTIFIER_KEY));
            }
            if (o.has(MERCHANT_IDENTIFIER_KEY)) {
                result.setMerchantIdentifier(o.getString(MERCHANT_IDENTIFIER_KEY));
            }
            if (o.has(APPLICATION_VERSION_NUMBER_KEY)) {
                result.setApplicationVersionNumber(o.getString(APPLICATION_VERSION_NUMBER_KEY));
            }
            if (o.has(TAC_DEFAULT_KEY)) {
                result.setTACDefault(o.getString(TAC_DEFAULT_KEY));
            }
            if (o.has(TAC_ONLINE_KEY)) {
                result.setTACOnline(o.getString(TAC_ONLINE_KEY));
            }
            if (o.has(TAC_DENIAL_KEY)) {
                result.setTACDenial(o.getString(TAC_DENIAL_KEY));
            }

            if (o.has(FORCE_ONLINE_KEY)) {
                result.setForceOnline(o.getInt(FORCE_ONLINE_KEY));
            }
            if (o.has(TARGET_PERCENTAGE_KEY)) {
                result.setTargetPercentage(o.getInt(TARGET_PERCENTAGE_KEY));
            }
            if (o.has(MAX_TARGET_PERCENTAGE_KEY)) {
                result.setMaxTargetPercentage(o.getInt(MAX_TARGET_PERCENTAGE_KEY));
            }
            if (o.has(THRESHOLD_VALUE_KEY)) {
                result.setThresholdValue(new BigDecimal(o.getString(THRESHOLD_VALUE_KEY)));
            }
            if (o.has(FLOOR_LIMIT_KEY)) {
                result.setFloorLimit(new BigDecimal(o.getString(FLOOR_LIMIT_KEY)));
            }

            if (o.has(TDOL_TAG_KEY)) {
                result.setTDOL(o.getString(TDOL_TAG_KEY));
            }
            if (o.has(DDOL_TAG_KEY)) {
                result.setDDOL(o.getString(DDOL_TAG_KEY));
            }
            if (o.has(CONSTRAINT_CHECKS_KEY)) {
                result.setConstraintChecks(o.getString(CONSTRAINT_CHECKS_KEY));
            }
            if (o.has(OPERATOR_PIN)) {
                result.setOperatorPIN(o.getString(OPERATOR_PIN));
            }
        } catch (Exception ex) {
            L.d("EMVConfig", "deserialize: " + ex.getMessage());
        }
        return result;
    }


    public int getPOSEntryMode() {
        return POSEntryMode;
    }

    public void setPOSEntryMode(int POSEntryMode) {
        this.POSEntryMode = POSEntryMode;
    }

    public int getTerminalType() {
        return TerminalType;
    }

    public void setTerminalType(int terminalType) {
        TerminalType = terminalType;
    }

    public int getTerminalCountryCode() {
        return TerminalCountryCode;
    }

    public void setTerminalCountryCode(int terminalCountryCode) {
        TerminalCountryCode = terminalCountryCode;
    }

    public String getTerminalCapabilities() {
        return TerminalCapabilities;
    }

    public void setTerminalCapabilities(String terminalCapabilities) {
        TerminalCapabilities = terminalCapabilities;
    }

    public String getTerminalAdditionalCapabilities() {
        return TerminalAdditionalCapabilities;
    }

    public void setTerminalAdditionalCapabilities(String terminalAdditionalCapabilities) {
        TerminalAdditionalCapabilities = terminalAdditionalCapabilities;
    }

    public int getTerminalCurrencyCode() {
        return TerminalCurrencyCode;
    }

    public void setTerminalCurrencyCode(int terminalCurrencyCode) {
        TerminalCurrencyCode = terminalCurrencyCode;
    }

    public long getTerminalCurrencyExponent() {
        return TerminalCurrencyExponent;
    }

    public void setTerminalCurrencyExponent(long terminalCurrencyExponent) {
        TerminalCurrencyExponent = terminalCurrencyExponent;
    }

    public int getMerchantCategoryCode() {
        return MerchantCategoryCode;
    }

    public void setMerchantCategoryCode(int merchantCategoryCode) {
        MerchantCategoryCode = merchantCategoryCode;
    }

    public String getMerchantNameAndLocation() {
        return MerchantNameAndLocation;
    }

    public void setMerchantNameAndLocation(String merchantNameAndLocation) {
        MerchantNameAndLocation = merchantNameAndLocation;
    }

    public String getTransactionCategoryCode() {
        return TransactionCategoryCode;
    }

    public void setTransactionCategoryCode(String transactionCategoryCode) {
        TransactionCategoryCode = transactionCategoryCode;
    }

    public String getMerchantLanguage() {
        return MerchantLanguage;
    }

    public void setMerchantLanguage(String merchantLanguage) {
        MerchantLanguage = merchantLanguage;
    }

    public int getTransactionType() {
        return TransactionType;
    }

    public void setTransactionType(int transactionType) {
        TransactionType = transactionType;
    }

    public BigDecimal getAcquirerIdentifier() {
        return AcquirerIdentifier;
    }

    public void setAcquirerIdentifier(BigDecimal acquirerIdentifier) {
        AcquirerIdentifier = acquirerIdentifier;
    }

    public String getTerminalIdentifier() {
        return TerminalIdentifier;
    }

    public void setTerminalIdentifier(String terminalIdentifier) {
        TerminalIdentifier = terminalIdentifier;
    }

    public String getMerchantIdentifier() {
        return MerchantIdentifier;
    }

    public void setMerchantIdentifier(String merchantIdentifier) {
        MerchantIdentifier = merchantIdentifier;
    }

    public String getApplicationVersionNumber() {
        return ApplicationVersionNumber;
    }

    public void setApplicationVersionNumber(String applicationVersionNumber) {
        ApplicationVersionNumber = applicationVersionNumber;
    }

    public String getTACDefault() {
        return TACDefault;
    }

    public void setTACDefault(String TACDefault) {
        this.TACDefault = TACDefault;
    }

    public String getTACOnline() {
        return TACOnline;
    }

    public void setTACOnline(String TACOnline) {
        this.TACOnline = TACOnline;
    }

    public String getTACDenial() {
        return TACDenial;
    }

    public void setTACDenial(String TACDenial) {
        this.TACDenial = TACDenial;
    }

    public int getForceOnline() {
        return ForceOnline;
    }

    public void setForceOnline(int forceOnline) {
        ForceOnline = forceOnline;
    }

    public int getTargetPercentage() {
        return TargetPercentage;
    }

    public void setTargetPercentage(int targetPercentage) {
        TargetPercentage = targetPercentage;
    }

    public int getMaxTargetPercentage() {
        return MaxTargetPercentage;
    }

    public void setMaxTargetPercentage(int maxTargetPercentage) {
        MaxTargetPercentage = maxTargetPercentage;
    }

    public BigDecimal getThresholdValue() {
        return ThresholdValue;
    }

    public void setThresholdValue(BigDecimal thresholdValue) {
        ThresholdValue = thresholdValue;
    }

    public BigDecimal getFloorLimit() {
        return FloorLimit;
    }

    public void setFloorLimit(BigDecimal floorLimit) {
        FloorLimit = floorLimit;
    }

    public String getTDOL() {
        return TDOL;
    }

    public void setTDOL(String TDOL) {
        this.TDOL = TDOL;
    }

    public String getDDOL() {
        return DDOL;
    }

    public void setDDOL(String DDOL) {
        this.DDOL = DDOL;
    }

    public String getConstraintChecks() {
        return ConstraintChecks;
    }

    public void setConstraintChecks(String constraintChecks) {
        ConstraintChecks = constraintChecks;
    }

    /**
     * Parses the stored PIN as a long on each call and returns -1 when it is null or empty; a
     * non-numeric PIN makes Long.parseLong throw NumberFormatException. Leading zeros are lost,
     * for example 0042 returns 42.
     */
    public long getOperatorPIN() {
        if (!TextUtils.isEmpty(OperatorPIN)) {
            return Long.parseLong(OperatorPIN);
        }
        return -1;
    }

    /**
     * Private, so the PIN can only be set by fillWithUserData and deserialize.
     */
    private void setOperatorPIN(String operatorPIN) {
        OperatorPIN = operatorPIN;
    }

}
