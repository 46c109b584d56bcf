/*
 * Turns a terminal configuration into two outgoing structures: a Level2Data initialization record,
 * and an application-data response packet for one card AID. Each input field is checked by small
 * private validators (non-empty, exact or maximum length, hex, digits, printable ASCII). A failure
 * is rethrown as an IllegalArgumentException that names the field and keeps the validator's
 * exception as its cause. The response builder finds the AID configuration by full AID, then by
 * its leading RID part, and looks up merchant and terminal IDs by AID with a "default" fallback.
 * The only state kept between calls is the Android context, which is used to read language
 * resources.
 */
package de.evlabex.accept.extension.thyron;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import de.evlabex.accept.extension.thyron.model.Level2Data;
import de.evlabex.accept.extension.thyron.packet.EPOS_GetTransactionAppData_42;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.backend.AcceptTerminalAidConfiguration;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.model.EMVConfig;
import de.evlabex.accept.sdk.util.CountryCode;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ThyronApplicationDataBuilder {
    /**
     * Read only in buildLevel2InitializationPacket, to load the supported language list and the
     * default language string from resources.
     */
    private Context mContext;

    /**
     * Currency exponents from 0 to 5 pass; 6 or more makes buildLevel2InitializationPacket throw.
     */
    private static final int EXPONENT_LIMIT = 5;
    /**
     * The MCC must have exactly this many characters; shorter and longer codes are reported with
     * different reason codes.
     */
    private static final int VALID_MCC_LENGTH = 4;

    // RID is the leading part of the AID, as hex characters
    private static final int RID_LENGTH = 10;

    public ThyronApplicationDataBuilder(Context context) {
        this.mContext = context;
    }

    /**
     * Fills the record in a fixed order and checks each config field just before setting it. The
     * first invalid field aborts the whole build, so no partly filled object is returned. Terminal
     * type, country code, additional capabilities, currency, MCC and merchant name are required;
     * the transaction category code is optional.
     */
    public Level2Data buildLevel2InitializationPacket(AcceptTerminalConfiguration config, long terminalSerialNo, AcceptSDK.CashBack cashBack) throws IllegalArgumentException {
        if (config == null) {
            throw new IllegalArgumentException("Accept terminal configuration is null.");
        }

        Level2Data l2 = new Level2Data();

        // The serial is stored as its decimal text, e.g. 1234 becomes "1234".
        l2.setTerminalSerial(String.valueOf(terminalSerialNo));

        // Only digits pass validateIsNumeric, but a digit string too large for a long still fails
        // in parseLong; the broad catch reports that with the same message.
        try {
            validateNotEmpty(config.emvTerminalType);
            validateIsNumeric(config.emvTerminalType);
            l2.setTerminalType(Long.parseLong(config.emvTerminalType));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid Terminal Type value.", e);
        }

        // When the code resolves to DE and the flag is set, DE_WEST replaces it before the numeric
        // code is read.
        CountryCode country = CountryCode.getByCode(config.terminalCountryCode);
        if (country == CountryCode.DE && config.useGermanCountryCodeBeforeUnification) {
            country = CountryCode.DE_WEST;
        }

        // A null result from getByCode means the code was not recognised, and the build stops
        // here.
        if (country != null) {
            l2.setTerminalCountryCode(country.getNumeric());
        } else {
            throw new IllegalArgumentException("Invalid or not recognized Terminal Country Code value (" + config.terminalCountryCode + ").");
        }

        // The configured capabilities are used only when cash back is off, and then must be
        // exactly 6 hex characters. The cash-back branches set fixed strings and ignore the config
        // value. Because the comparison uses getValue, every cash-back mode other than off and
        // masterVisaCashBack takes the last branch.
        if (cashBack == AcceptSDK.CashBack.off) {
            try {
                validateNotEmpty(config.terminalCapabilities);
                validateIsHex(config.terminalCapabilities);
                validateLength(config.terminalCapabilities, 6);
                l2.setTerminalCapabilities(config.terminalCapabilities);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Invalid Terminal Capabilities value.", e);
            }
        } else if (AcceptSDK.CashBack.masterVisaCashBack.getValue() == cashBack.getValue()) {
            l2.setTerminalCapabilities("E0D0C8");
        } else {
            l2.setTerminalCapabilities("E0F8C8");
        }

        // Exactly 10 hex characters are required, whatever the cash-back mode.
        try {
            validateNotEmpty(config.terminalAdditionalCapabilities);
            validateIsHex(config.terminalAdditionalCapabilities);
            validateLength(config.terminalAdditionalCapabilities, 10);
            l2.setAdditionalCapabilities(config.terminalAdditionalCapabilities);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid Terminal Additional Capabilities value.", e);
        }



        try {
            validateNotEmpty(config.currencyCode);
            // An IllegalArgumentException from the numeric conversion is wrapped with the field
            // name.
            l2.setCurrencyCode(EMVConfig.getNumericCurrencyCode(config.currencyCode));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid Terminal Currency Code value.", e);
        }

        // This lookup sits outside any try, so anything it throws reaches the caller without the
        // field-specific message.
        long exponent = EMVConfig.getCurrencyExponent(config.currencyCode);
        if (exponent > EXPONENT_LIMIT) {
            throw new IllegalArgumentException("Invalid currency exponent value - " + exponent);
        }
        l2.setCurrencyExponent(exponent);

        // On failure this throws IllegalMerchantCategoryCodeException with a reason code. On
        // success it guarantees exactly four digits, so the parse below cannot fail; "5812"
        // becomes 5812, and "0742" becomes 742, losing the leading zero.
        validateMerchantCategoryCode(config.merchantCategoryCode);

        l2.setMerchantCategoryCode(Long.parseLong(config.merchantCategoryCode));

        try {
            // A 40-character name keeps its first 32 characters; shorter names are stored
            // unchanged.
            validateNotEmpty(config.merchantName);
            // 'Merchant name and location' is cut to at most 32 characters
            l2.setMerchantNameLocation(config.merchantName.substring(0, Math.min(
                    config.merchantName.length(), 32)));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid Merchant Name And Location value.", e);
        }

        // The category code is skipped when null or empty; when present it must be one allowed
        // letter.
        if(!TextUtils.isEmpty(config.transactionCategoryCode)){
            validateTransactionCategoryCode(config.transactionCategoryCode);
            l2.setTransCategoryCode(config.transactionCategoryCode);
        }

        // validate merchant lang list and set default one

        try {
            // The candidate language is the resource default, or the device locale language when
            // that resource is empty. It is used only if the supported list contains it, otherwise
            // "en". For example, an empty default with locale "de" and a list holding "de" gives
            // "de".
            String[] supportedLangs = mContext.getResources().getStringArray(R.array.terminal_supported_lang_ISO_639_1_list);
            String langCode = mContext.getResources().getString(R.string.default_terminal_language_code);
            String locLang = TextUtils.isEmpty(langCode) ? Locale.getDefault().getLanguage() : langCode;
            // With a limit of 0, the length test only requires the list to be non-empty.
            final int MIN_SUPPORTED_TERM_LANGS = 0;

            if(supportedLangs != null && supportedLangs.length > MIN_SUPPORTED_TERM_LANGS && Arrays.asList(supportedLangs).contains(locLang)) {
                l2.setMerchantLanguageCode(locLang);
            } else {
                l2.setMerchantLanguageCode("en");
            }

        } catch (Resources.NotFoundException e){
            l2.setMerchantLanguageCode("en");
        }

        // command timeout in seconds
        l2.setTimeout1(120);

        return l2;
    }

    /**
     * Declared non-static, so creating one needs a builder instance. It extends
     * IllegalArgumentException, so callers catching that type also catch it; reason holds one of
     * the four constants below.
     */
    public class IllegalMerchantCategoryCodeException extends IllegalArgumentException {
        public static final int TOO_SHORT = 1;
        public static final int TOO_LONG = 2;
        public static final int EMPTY = 3;
        public static final int INVALID = 4;
        public final int reason;

        public IllegalMerchantCategoryCodeException(int reason) {
            this.reason = reason;
        }
    }

    /**
     * Checks run in the order empty, too short, too long, non-numeric, so "12a" reports TOO_SHORT
     * rather than INVALID.
     */
    private void validateMerchantCategoryCode(String mcc) {
        if (TextUtils.isEmpty(mcc)) {
            throw new IllegalMerchantCategoryCodeException(IllegalMerchantCategoryCodeException.EMPTY);
        }

        if (mcc.length() < VALID_MCC_LENGTH) {
            throw new IllegalMerchantCategoryCodeException(IllegalMerchantCategoryCodeException.TOO_SHORT);
        }

        if (mcc.length() > VALID_MCC_LENGTH) {
            throw new IllegalMerchantCategoryCodeException(IllegalMerchantCategoryCodeException.TOO_LONG);
        }

        try {
            validateIsNumeric(mcc);
        } catch (Exception e) {
            throw new IllegalMerchantCategoryCodeException(IllegalMerchantCategoryCodeException.INVALID);
        }
    }

    /**
     * Builds the response for one AID. It needs a non-empty aid, a config, and an AID
     * configuration found by full AID or RID. Mandatory fields are checked for exact hex lengths,
     * and optional limits and percentages are sent only when non-empty. The amount is adjusted for
     * cash back before it is stored, and each value goes into the packet under a numeric key
     * through setValue.
     */
    public EPOS_GetTransactionAppData_42 buildApplicationDataResponse(AcceptTerminalConfiguration config, String aid,
                                                                      boolean isGratuityRequested, BigDecimal amount, BigDecimal cashBackAmount, AcceptSDK.CashBack cashBack) throws IllegalArgumentException {
        if (TextUtils.isEmpty(aid)) {
            throw new IllegalArgumentException("AID value is null.");
        }

        if (config == null) {
            throw new IllegalArgumentException("Accept terminal configuration is null.");
        }

        AcceptTerminalAidConfiguration aidConfig = findConfigurationForAid(config, aid);

        if (aidConfig == null) {
            throw new IllegalArgumentException("Can't find AID Configuration for " + aid + " in " + config);
        }

        // The packet is created with the SUCCESS code up front; any later validation failure
        // throws instead of returning it.
        EPOS_GetTransactionAppData_42 appData = new EPOS_GetTransactionAppData_42(BasePacket.ResponseCode.SUCCESS);

        if (isGratuityRequested) {
            // The gratuity request is added as an extra constraint check on the packet.
            appData.addAdditionalConstraintCheck(EPOS_GetTransactionAppData_42.AdditionalConstraintChecksICC.PromptForGratuity);
        }

        try {
            // Length is checked before hex so that a null value fails in validateLength, which
            // handles null, rather than in the hex loop. The TAC fields need 10 characters and the
            // version number 4.
            validateLength(aidConfig.emvTacDefault, 10);
            validateIsHex(aidConfig.emvTacDefault);
            appData.setValue(42008, aidConfig.emvTacDefault);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid TAC Default value.", e);
        }

        try {
            validateLength(aidConfig.emvTacDenial, 10);
            validateIsHex(aidConfig.emvTacDenial);
            appData.setValue(42009, aidConfig.emvTacDenial);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid TAC Denial value.", e);
        }

        try {
            validateLength(aidConfig.emvApplicationVersionNumber, 4);
            validateIsHex(aidConfig.emvApplicationVersionNumber);
            appData.setValue(42007, aidConfig.emvApplicationVersionNumber);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid Application Version Number value.", e);
        }

        try {
            validateLength(aidConfig.emvTacOnline, 10);
            validateIsHex(aidConfig.emvTacOnline);
            appData.setValue(42010, aidConfig.emvTacOnline);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid TAC Online value.", e);
        }

        // optional values are only sent when present in the AID configuration
        if (!TextUtils.isEmpty(aidConfig.emvFloorLimit)) {
            try {
                // At most 12 characters, then parsed as a BigDecimal. Non-numeric text fails in
                // the constructor and is wrapped by the broad catch.
                validateMaxLength(aidConfig.emvFloorLimit, 12);
                BigDecimal floorLimit = new BigDecimal(aidConfig.emvFloorLimit);
                appData.setValue(42016, floorLimit);
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid Floor limit value.", e);
            }
        }

        if (!TextUtils.isEmpty(aidConfig.emvMaxTargetPercentage)) {
            try {
                // At most two characters, then parsed as a long. A non-numeric value fails in
                // parseLong and is reported as this field.
                validateMaxLength(aidConfig.emvMaxTargetPercentage, 2);
                long maxTargetPercentage = Long.parseLong(aidConfig.emvMaxTargetPercentage);
                appData.setValue(42014, maxTargetPercentage);
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid Max Target Percentage value.", e);
            }
        }

        if (!TextUtils.isEmpty(aidConfig.emvTargetPercentage)) {
            try {
                validateMaxLength(aidConfig.emvTargetPercentage, 2);
                long targetPercentage = Long.parseLong(aidConfig.emvTargetPercentage);
                appData.setValue(42013, targetPercentage);
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid Target Percentage value.", e);
            }
        }

        if (!TextUtils.isEmpty(aidConfig.emvThresholdValue)) {
            try {
                // The threshold follows the same rules as the floor limit: at most 12 characters,
                // parsed as a BigDecimal.
                validateMaxLength(aidConfig.emvThresholdValue, 12);
                BigDecimal thresholdValue = new BigDecimal(aidConfig.emvThresholdValue);
                appData.setValue(42015, thresholdValue);
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid Threshold value.", e);
            }
        }

        // current date and time
        appData.setValue(42000, new Date());

        // Both the mode and cashBackAmount must be non-null for any change. masterVisaCashBack
        // adds the cash back to the amount, e.g. 1000 + 200 = 1200; rupayCashBack replaces the
        // amount with the cash-back amount. Other modes leave the amount unchanged.
        if (cashBack != null && cashBackAmount != null) {
            if (cashBack.getValue() == AcceptSDK.CashBack.masterVisaCashBack.getValue()) {
                amount = amount.add(cashBackAmount);
            }

            if (cashBack.getValue() == AcceptSDK.CashBack.rupayCashBack.getValue()) {
                amount = cashBackAmount;
            }
        }

        // longValue drops any fractional part, e.g. 12.99 is stored as 12.
        appData.setValue(42002, amount.longValue());

        // The cash-back amount is stored on its own only in the master/visa mode; in the rupay
        // mode it has already replaced the amount.
        if (cashBack != null && cashBackAmount != null && cashBack.getValue() == AcceptSDK.CashBack.masterVisaCashBack.getValue()) {
            appData.setValue(42003, cashBackAmount.longValue());
        }

        try {
            // Up to 11 characters, parsed as a BigDecimal. A null identifier fails in
            // validateMaxLength and is wrapped.
            validateMaxLength(aidConfig.acquirerIdentifier, 11);
            BigDecimal acquirerIdEncoded = new BigDecimal(aidConfig.acquirerIdentifier);
            appData.setValue(42004, acquirerIdEncoded);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid Acquirer ID value.", e);
        }

        // MID and TID are looked up by AID, falling back to the 'default' key
        String mid = findValueForAid(config.applicationMid, aid, "default");

        // Null here means the map is null, or it has neither the AID nor a "default" key.
        if (mid == null) {
            throw new IllegalArgumentException("Can't find value for Merchant Identifier field ( " + config + " )");
        }

        try {
            // Must be 1 to 15 printable ASCII characters.
            validateNotEmpty(mid);
            // should be max length of 15 for ASCII characters
            validateMaxLength(mid, 15);
            validateIsAlpha(mid);
            appData.setValue(42006, mid);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid Merchant Identifier value.", e);
        }

        String tid = findValueForAid(config.applicationTid, aid, "default");

        if (tid == null) {
            throw new IllegalArgumentException("Can't find value for Terminal Identifier field ( " + config + " )");
        }

        try {
            // Must be 1 to 8 printable ASCII characters.
            validateNotEmpty(tid);
            // should be max length of 8 for ASCII characters
            validateMaxLength(tid, 8);
            validateIsAlpha(tid);
            appData.setValue(42005, tid);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid Terminal Identifier value.", e);
        }

        // The configured type must still be present and numeric, even though any cash-back mode
        // other than off replaces it with that mode's getValue().
        try {
            validateNotEmpty(aidConfig.emvTransactionType);
            long transactionType = Long.parseLong(aidConfig.emvTransactionType);
            if(cashBack != null && cashBack.getValue() != AcceptSDK.CashBack.off.getValue()) transactionType = cashBack.getValue();
            appData.setValue(42001, transactionType);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid Transaction Type value.", e);
        }

        try {
            // Must be non-empty and parse as a long; both failures give the same message.
            validateNotEmpty(aidConfig.emvForceOnline);
            long forceOnline = Long.parseLong(aidConfig.emvForceOnline);
            appData.setValue(42012, forceOnline);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid Force Online value.", e);
        }

        return appData;
    }

    /**
     * Looks up a key case-insensitively with a linear scan, so "a0b1" matches the key "A0B1". A
     * match on the AID wins over the default key. Returns null for a null map or when nothing
     * matches. The aid must not be null, since compareToIgnoreCase is called on it.
     */
    public String findValueForAid(HashMap<String, String> map, String aid, String defaultConfigArgumentKey) {

        if (map == null) {
            return null;
        }

        Set<String> keys = map.keySet();

        for (String key : keys) {
            if (aid.compareToIgnoreCase(key) == 0) {
                return map.get(key);
            }
        }

        // A null default key skips the second pass.
        if (defaultConfigArgumentKey == null) {
            return null;
        }

        // The map's own key is used for get, so the stored value is found whatever its case.
        for (String key : keys) {
            if (defaultConfigArgumentKey.compareToIgnoreCase(key) == 0) {
                return map.get(key);
            }
        }

        return null;
    }

    /**
     * Looks for a configuration key in two case-insensitive passes: the full AID first, then its
     * first RID_LENGTH characters. For example, "ABCDEF0123456789" does not match the key
     * "abcdef0123" in the first pass, but its RID "ABCDEF0123" does in the second.
     */
    private AcceptTerminalAidConfiguration findConfigurationForAid(AcceptTerminalConfiguration config, String aid) {

        if (TextUtils.isEmpty(aid)) {
            return null;
        }

        if (config != null && config.aidConfigurations != null) {
            Set<String> configAids = config.aidConfigurations.keySet();

            // look for the full AID first
            for (String cfgAid : configAids) {
                if (aid.compareToIgnoreCase(cfgAid) == 0) {
                    return config.aidConfigurations.get(cfgAid);
                }
            }
        }

        // fall back to the RID part of the AID
        String rid = extractRIDFromAID(aid);

        if (rid != null && config != null && config.aidConfigurations != null) {

            for (String key : config.aidConfigurations.keySet()) {
                if (rid.compareToIgnoreCase(key) == 0) {
                    return config.aidConfigurations.get(key);
                }
            }
        }

        return null;
    }

    /**
     * An AID shorter than 10 characters gives null, which disables the RID fallback.
     */
    private String extractRIDFromAID(String aid) {
        if (TextUtils.isEmpty(aid)) {
            return null;
        }

        if (aid.length() < RID_LENGTH) {
            return null;
        }

        return aid.substring(0, RID_LENGTH);
    }

    /**
     * Exactly one character, matched case-sensitively, so "c" is rejected while "C" passes.
     */
    private void validateTransactionCategoryCode(String value) throws IllegalArgumentException {
        if (value == null || value.length() != 1) {
            throw new IllegalArgumentException("Invalid length of Transaction Category Code.");
        }

        // The list is also joined into the error message, so it shows callers which letters are
        // allowed.
        List<Character> allowedValues = Arrays.asList('C', 'Z', 'O', 'H', 'X', 'A', 'F', 'T', 'P', 'U', 'R');

        if (!allowedValues.contains(value.charAt(0))) {
            String upVal = TextUtils.join(",", allowedValues);
            throw new IllegalArgumentException("Invalid value of Transaction Category Code " + value + " (allowed values are: " + upVal + ")");
        }
    }

    /**
     * Null and "" are both rejected; the message then shows "null" or nothing after "Value is
     * empty".
     */
    private void validateNotEmpty(String num) throws IllegalArgumentException {
        if (TextUtils.isEmpty(num)) {
            throw new IllegalArgumentException("Value is empty " + num);
        }
    }

    /**
     * Null is rejected, but an empty string passes; callers that need content call
     * validateNotEmpty first.
     */
    private void validateMaxLength(String num, int length) throws IllegalArgumentException {
        if (num == null || num.length() > length) {
            throw new IllegalArgumentException("Invalid length of " + num + " ( max length " + length + " ).");
        }
    }

    /**
     * Null always fails because it has no length to compare.
     */
    private void validateLength(String num, int length) throws IllegalArgumentException {
        if (num == null || num.length() != length) {
            throw new IllegalArgumentException("Invalid length of " + num + " ( expected " + length + " ).");
        }
    }

    /**
     * An empty string passes because the loop never runs, so callers check length first.
     */
    private void validateIsHex(String hex) throws IllegalArgumentException {
        // 0-9, a-f, A-F range
        for (int i = 0; i < hex.length(); i++) {
            char c = hex.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
                continue;
            } else {
                throw new IllegalArgumentException("Character at " + i + " in " + hex + " is not a HEX value.");
            }
        }
    }

    /**
     * Only ASCII digits pass, so signs and decimal points fail: "-1" and "1.5" are both rejected.
     * An empty string passes.
     */
    private void validateIsNumeric(String num) throws IllegalArgumentException {
        // 0-9 range
        for (int i = 0; i < num.length(); i++) {
            char c = num.charAt(i);
            if (c >= '0' && c <= '9') {
                continue;
            } else {
                throw new IllegalArgumentException("Character at " + i + " in " + num + " is not a NUMERIC value.");
            }
        }
    }

    /**
     * Space counts as valid, so an ID made only of spaces passes. Tabs, newlines and non-ASCII
     * letters such as "ü" fail.
     */
    private void validateIsAlpha(String alpha) throws IllegalArgumentException {
        // printable ascii characters, 32 to 126 inclusive
        for (int i = 0; i < alpha.length(); i++) {
            char c = alpha.charAt(i);
            if (c >= 32 && c <= 126) {
                continue;
            } else {
                throw new IllegalArgumentException("Character at " + i + " in " + alpha + " is not ALPHA value.");
            }
        }
    }
}
