/*
 * Declares EMV data-object tags as shared constants, each built from its hex tag, the kind of
 * value it carries and a readable name, and keeps them all in one private array that find walks.
 * find is how raw tag bytes become one of these constants, the form a BERTLV holds; a tag not in
 * the array comes back as null. Adding a tag therefore takes both a new constant and an entry in
 * ALL, since find never looks at the fields themselves.
 */
package de.evlabex.accept.sdk.util.emv;

import java.util.Arrays;

/**
 * The EMV tags the SDK and its terminals use. SPIRE_ENCRYPTED_TRACK2 is the terminal's own tag.
 */
public class EMVTags {

    /**
     * Most tags here are two bytes. Under BER-TLV a first byte whose low five bits are all set, as
     * in 0x9F (1001 1111), says another tag byte follows, while 0x95 (1001 0101) is a whole tag by
     * itself.
     */
    public static final EmvTag UNPREDICTABLE_NUMBER = new EmvTag("9F37", TagValueType.BINARY, "Unpredictable Number");
    public static final EmvTag APP_TRANSACTION_COUNTER = new EmvTag("9F36", TagValueType.BINARY, "Application Transaction Counter");
    public static final EmvTag CRYPTOGRAM_INFORMATION_DATA = new EmvTag("9F27", TagValueType.BINARY, "Cryptogram Information Data");
    public static final EmvTag APP_CRYPTOGRAM = new EmvTag("9F26", TagValueType.BINARY, "Application Cryptogram");
    public static final EmvTag TERMINAL_VERIFICATION_RESULTS = new EmvTag("95", TagValueType.BINARY, "Terminal Verification Results");
    /**
     * The top two bits of 0xDF are 11, the BER private class, where a vendor's own tag belongs.
     * 0x9F starts with 10, the context-specific class of the standard EMV tags.
     */
    public static final EmvTag SPIRE_ENCRYPTED_TRACK2 = new EmvTag("DF50", TagValueType.BINARY, "Spire Encrypted Track 2");
    public static final EmvTag TC_HASH_VALUE = new EmvTag("98", TagValueType.BINARY, "Transaction Certificate Hash Value");
    public static final EmvTag TRANSACTION_STATUS_INFORMATION = new EmvTag("9B", TagValueType.BINARY, "Transaction Status Information");
    /**
     * TEXT tags such as this one, the merchant identifier, the application label, the cardholder
     * name and the response code hold characters rather than digits or raw bytes.
     */
    public static final EmvTag TERMINAL_IDENTIFICATION = new EmvTag("9F1C", TagValueType.TEXT, "Terminal Identification");
    /**
     * Under EMV, NUMERIC tags carry digits packed two to a byte (BCD); amounts, dates, and country
     * and currency codes are among them.
     */
    public static final EmvTag POINT_OF_SERVICE_ENTRY_MODE = new EmvTag("9F39", TagValueType.NUMERIC, "Point-of-Service Entry Mode");
    public static final EmvTag ADDITIONAL_TERMINAL_CAPABILITIES = new EmvTag("9F40", TagValueType.BINARY, "Additional Terminal Capabilities");
    public static final EmvTag AID_CARD = new EmvTag("4F", TagValueType.BINARY, "Application Identifier (card)");
    public static final EmvTag AID_TERMINAL = new EmvTag("9F06", TagValueType.BINARY, "Application Identifier (terminal)");
    /**
     * Under EMV the authorised amount is twelve digits in minor units, so 10.50 in a two-decimal
     * currency is 000000001050.
     */
    public static final EmvTag AMOUNT_AUTHORISED_NUMERIC = new EmvTag("9F02", TagValueType.NUMERIC, "Amount, Authorised");
    public static final EmvTag AMOUNT_OTHER_NUMERIC = new EmvTag("9F03", TagValueType.NUMERIC, "Amount, Other");
    public static final EmvTag APP_VERSION_NUMBER_TERMINAL = new EmvTag("9F09", TagValueType.BINARY, "Application Version Number (terminal)");
    public static final EmvTag APPLICATION_INTERCHANGE_PROFILE = new EmvTag("82", TagValueType.BINARY, "Application Interchange Profile");
    public static final EmvTag APPLICATION_LABEL = new EmvTag("50", TagValueType.TEXT, "Application Label");
    /**
     * DOL tags hold data object lists: pairs of tag and length that name what the card wants sent,
     * not values themselves.
     */
    public static final EmvTag CDOL1 = new EmvTag("8C", TagValueType.DOL, "Card Risk Management Data Object List 1");
    public static final EmvTag CDOL2 = new EmvTag("8D", TagValueType.DOL, "Card Risk Management Data Object List 2");
    public static final EmvTag CVM_LIST = new EmvTag("8E", TagValueType.BINARY, "Cardholder Verification Method List");
    public static final EmvTag CVM_RESULTS = new EmvTag("9F34", TagValueType.BINARY, "Cardholder Verification Method Results");
    public static final EmvTag DEDICATED_FILE_NAME = new EmvTag("84", TagValueType.BINARY, "Dedicated File Name");
    public static final EmvTag INTERFACE_DEVICE_SERIAL_NUMBER = new EmvTag("9F1E", TagValueType.TEXT, "Interface Device Serial Number");
    public static final EmvTag ISSUER_APPLICATION_DATA = new EmvTag("9F10", TagValueType.BINARY, "Issuer Application Data");
    public static final EmvTag MERCHANT_IDENTIFIER = new EmvTag("9F16", TagValueType.TEXT, "Merchant Identifier");
    public static final EmvTag PAN_SEQUENCE_NUMBER = new EmvTag("5F34", TagValueType.NUMERIC, "PAN Sequence Number");
    public static final EmvTag TDOL = new EmvTag("97", TagValueType.DOL, "Transaction Certificate Data Object List");
    public static final EmvTag TERMINAL_CAPABILITIES = new EmvTag("9F33", TagValueType.BINARY, "Terminal Capabilities");
    /**
     * Carries a country's ISO 3166 numeric code, the number CountryCode.getNumeric gives (276 for
     * DE).
     */
    public static final EmvTag TERMINAL_COUNTRY_CODE = new EmvTag("9F1A", TagValueType.NUMERIC, "Terminal Country Code");
    public static final EmvTag TERMINAL_TYPE = new EmvTag("9F35", TagValueType.NUMERIC, "Terminal Type");
    public static final EmvTag TRACK_2_EQV_DATA = new EmvTag("57", TagValueType.BINARY, "Track 2 Equivalent Data");
    public static final EmvTag TRANSACTION_CURRENCY_CODE = new EmvTag("5F2A", TagValueType.NUMERIC, "Transaction Currency Code");
    public static final EmvTag TRANSACTION_DATE = new EmvTag("9A", TagValueType.NUMERIC, "Transaction Date");
    public static final EmvTag TRANSACTION_TIME = new EmvTag("9F21", TagValueType.NUMERIC, "Transaction Time");
    public static final EmvTag TRANSACTION_SEQUENCE_COUNTER = new EmvTag("9F41", TagValueType.NUMERIC, "Transaction Sequence Counter");
    /**
     * Card documents its transaction type as this tag's value.
     */
    public static final EmvTag TRANSACTION_TYPE = new EmvTag("9C", TagValueType.NUMERIC, "Transaction Type");
    public static final EmvTag MERCHANT_CATEGORY_CODE = new EmvTag("9F15", TagValueType.NUMERIC, "Merchant Category Code");
    public static final EmvTag CARDHOLDER_NAME = new EmvTag("5F20", TagValueType.TEXT, "Cardholder Name");
    public static final EmvTag TERMINAL_TRANSACTION_QUALIFIERS = new EmvTag("9F66", TagValueType.BINARY, "Terminal Transaction Qualifiers");
    public static final EmvTag CARD_TRANSACTION_QUALIFIERS = new EmvTag("9F6C", TagValueType.BINARY, "Card Transaction Qualifiers");
    public static final EmvTag CUSTOMER_EXCLUSEVE_DATA = new EmvTag("9F7C", TagValueType.BINARY, "Customer Exclusive Data");
    public static final EmvTag FORM_FACTOR_INDICATOR = new EmvTag("9F6E", TagValueType.BINARY, "Form Factor Indicator");
    public static final EmvTag APPLICATION_CAPABILITIES_INFORMATION = new EmvTag("9F5D", TagValueType.BINARY, "Application Capabilities Information");
    public static final EmvTag TERMINAL_RISK_MANAGEMENT_DATA = new EmvTag("9F1D", TagValueType.BINARY, "Terminal Risk Management Data");
    public static final EmvTag TRACK1_DISCRETIONARY_DATA = new EmvTag("9F1F", TagValueType.TEXT, "Track 1 Discretionary Data");
    public static final EmvTag CVC3_Track1 = new EmvTag("9F60", TagValueType.BINARY, "CVC3 (Track 1)");
    public static final EmvTag CVC3_Track2 = new EmvTag("9F61", TagValueType.BINARY, "CVC3 (Track 2)");
    public static final EmvTag ISSUER_AUTHENTICATION_DATA = new EmvTag("91", TagValueType.BINARY, "Issuer Authentication Data");
    public static final EmvTag AUTHORISATION_RESPONSE_CODE = new EmvTag("8A", TagValueType.TEXT, "Authorisation Response Code");
    /**
     * Bit 0x20 is set in both 0x71 and 0x72, which BER uses to mark a constructed object holding
     * further TLVs; both are still listed with the BINARY value type.
     */
    public static final EmvTag ISSUER_SCRIPT_TEMPLATE_1 = new EmvTag("71", TagValueType.BINARY, "Issuer Script Template 1");
    public static final EmvTag ISSUER_SCRIPT_TEMPLATE_2 = new EmvTag("72", TagValueType.BINARY, "Issuer Script Template 2");

    /**
     * Holds each constant above once, in declaration order, and no two share a hex tag, so the
     * first match find returns is the only one. The array is private, so only this class can read
     * or change it.
     */
    private static final EmvTag[] ALL = {
            UNPREDICTABLE_NUMBER, APP_TRANSACTION_COUNTER, CRYPTOGRAM_INFORMATION_DATA, APP_CRYPTOGRAM,
            TERMINAL_VERIFICATION_RESULTS, SPIRE_ENCRYPTED_TRACK2, TC_HASH_VALUE, TRANSACTION_STATUS_INFORMATION,
            TERMINAL_IDENTIFICATION, POINT_OF_SERVICE_ENTRY_MODE, ADDITIONAL_TERMINAL_CAPABILITIES, AID_CARD,
            AID_TERMINAL, AMOUNT_AUTHORISED_NUMERIC, AMOUNT_OTHER_NUMERIC, APP_VERSION_NUMBER_TERMINAL,
            APPLICATION_INTERCHANGE_PROFILE, APPLICATION_LABEL, CDOL1, CDOL2,
            CVM_LIST, CVM_RESULTS, DEDICATED_FILE_NAME, INTERFACE_DEVICE_SERIAL_NUMBER,
            ISSUER_APPLICATION_DATA, MERCHANT_IDENTIFIER, PAN_SEQUENCE_NUMBER, TDOL,
            TERMINAL_CAPABILITIES, TERMINAL_COUNTRY_CODE, TERMINAL_TYPE, TRACK_2_EQV_DATA,
            TRANSACTION_CURRENCY_CODE, TRANSACTION_DATE, TRANSACTION_TIME, TRANSACTION_SEQUENCE_COUNTER,
            TRANSACTION_TYPE, MERCHANT_CATEGORY_CODE, CARDHOLDER_NAME, TERMINAL_TRANSACTION_QUALIFIERS,
            CARD_TRANSACTION_QUALIFIERS, CUSTOMER_EXCLUSEVE_DATA, FORM_FACTOR_INDICATOR, APPLICATION_CAPABILITIES_INFORMATION,
            TERMINAL_RISK_MANAGEMENT_DATA, TRACK1_DISCRETIONARY_DATA, CVC3_Track1, CVC3_Track2,
            ISSUER_AUTHENTICATION_DATA, AUTHORISATION_RESPONSE_CODE, ISSUER_SCRIPT_TEMPLATE_1, ISSUER_SCRIPT_TEMPLATE_2
    };

    /** @return the tag with these bytes, or null for one not listed here */
    public static EmvTag find(byte[] tagBytes) {
        for (EmvTag tag : ALL) {
            // Arrays.equals compares content, so a freshly parsed byte array matches a constant's
            // bytes even though it is a different array; the walk is linear over all 52 entries.
            if (Arrays.equals(tag.getTagBytes(), tagBytes))
                return tag;
        }
        // Unknown tags, including any private-class tag other than DF50, give null, so callers
        // must check the result before using it.
        return null;
    }
}
