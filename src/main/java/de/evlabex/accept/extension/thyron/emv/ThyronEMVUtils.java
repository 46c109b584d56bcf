/*
 * Builds the list of EMV tags to request for a transaction: five base tags always, a long card and
 * terminal set for some operation types, and diagnostic tags when debug logging is on. Every tag
 * goes through one helper that skips IDs already present, so the caller's list is extended in
 * place without duplicates.
 */
package de.evlabex.accept.extension.thyron.emv;

import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.util.emv.EMVTags;
import de.evlabex.accept.sdk.util.emv.EmvTag;

import java.util.List;

public class ThyronEMVUtils {
    public static final String APP_PURCHASE = "purchase";
    public static final String APP_CAPTURE = "capture";

    /**
     * Appends to tagsList rather than replacing it, so tags the caller put in first are kept and a
     * repeated call adds nothing new.
     */
    public static void fillTagsList(List<EmvTag> tagsList, String selectedApm, int operationType, boolean debugLogging) {
        add(tagsList, EMVTags.UNPREDICTABLE_NUMBER);
        add(tagsList, EMVTags.APP_TRANSACTION_COUNTER);
        add(tagsList, EMVTags.CRYPTOGRAM_INFORMATION_DATA);
        add(tagsList, EMVTags.APP_CRYPTOGRAM);
        add(tagsList, EMVTags.TERMINAL_VERIFICATION_RESULTS);

        // Since && binds tighter than ||, this reads 46 OR (47 AND purchase): operation 46 gets
        // the full set whatever selectedApm is, while 47 needs selectedApm equal to "purchase"
        // ignoring case; for example 47 with "capture" gets only the five base tags.
        if (operationType == 46 || operationType == 47 && selectedApm.equalsIgnoreCase(ThyronEMVUtils.APP_PURCHASE)) {
            add(tagsList, EMVTags.SPIRE_ENCRYPTED_TRACK2);
            add(tagsList, EMVTags.TC_HASH_VALUE);
            add(tagsList, EMVTags.TRANSACTION_STATUS_INFORMATION);
            add(tagsList, EMVTags.TERMINAL_IDENTIFICATION);
            add(tagsList, EMVTags.POINT_OF_SERVICE_ENTRY_MODE);
            add(tagsList, EMVTags.ADDITIONAL_TERMINAL_CAPABILITIES);
            add (tagsList, EMVTags.AID_CARD);
            add(tagsList, EMVTags.AID_TERMINAL);
            add(tagsList, EMVTags.AMOUNT_AUTHORISED_NUMERIC);
            add(tagsList, EMVTags.AMOUNT_OTHER_NUMERIC);
            add(tagsList, EMVTags.APP_VERSION_NUMBER_TERMINAL);
            add(tagsList, EMVTags.APPLICATION_INTERCHANGE_PROFILE);
            add(tagsList, EMVTags.APPLICATION_LABEL);
            add(tagsList, EMVTags.CDOL1);
            add(tagsList, EMVTags.CDOL2);
            add(tagsList, EMVTags.CVM_LIST);
            add(tagsList, EMVTags.CVM_RESULTS);
            add(tagsList, EMVTags.DEDICATED_FILE_NAME);
            add(tagsList, EMVTags.INTERFACE_DEVICE_SERIAL_NUMBER);
            add(tagsList, EMVTags.ISSUER_APPLICATION_DATA);
            add(tagsList, EMVTags.MERCHANT_IDENTIFIER);
            add(tagsList, EMVTags.PAN_SEQUENCE_NUMBER);
            add(tagsList, EMVTags.TDOL);
            add(tagsList, EMVTags.TERMINAL_CAPABILITIES);
            add(tagsList, EMVTags.TERMINAL_COUNTRY_CODE);
            add(tagsList, EMVTags.TERMINAL_TYPE);
            add(tagsList, EMVTags.TRACK_2_EQV_DATA);
            add(tagsList, EMVTags.TRANSACTION_CURRENCY_CODE);
            add(tagsList, EMVTags.TRANSACTION_DATE);
            add(tagsList, EMVTags.TRANSACTION_TIME);
            add(tagsList, EMVTags.TRANSACTION_SEQUENCE_COUNTER);
            add(tagsList, EMVTags.TRANSACTION_TYPE);
            add(tagsList, EMVTags.MERCHANT_CATEGORY_CODE);
            add(tagsList, EMVTags.CARDHOLDER_NAME);
        }

        // Checked separately from the operation type, so these tags are added even when only the
        // base set was.
        if (debugLogging) {
            add(tagsList, EMVTags.TERMINAL_TRANSACTION_QUALIFIERS);
            add(tagsList, EMVTags.CARD_TRANSACTION_QUALIFIERS);
            add(tagsList, EMVTags.CUSTOMER_EXCLUSEVE_DATA);
            add(tagsList, EMVTags.FORM_FACTOR_INDICATOR);
            add(tagsList, EMVTags.APPLICATION_CAPABILITIES_INFORMATION);
            add(tagsList, EMVTags.TERMINAL_RISK_MANAGEMENT_DATA);
            add(tagsList, EMVTags.TRACK1_DISCRETIONARY_DATA);
            add(tagsList, EMVTags.CVC3_Track1);
            add(tagsList, EMVTags.CVC3_Track2);
        }
    }

    /**
     * Scans the whole list for each tag and compares IDs ignoring case; the first tag added with
     * an ID wins, and later ones are logged and dropped.
     */
    private static void add(List<EmvTag> tagsList, EmvTag tag) {
        for (EmvTag list : tagsList) {
            if (list.getId().equalsIgnoreCase(tag.getId())) {
                L.d("ThyronEmvUtil", "Not adding duplicate: " + tag.getId());
                return;
            }
        }
        tagsList.add(tag);
    }
}
