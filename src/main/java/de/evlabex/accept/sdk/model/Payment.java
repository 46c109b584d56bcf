/*
 * Turns one backend payment object into a read-only value. The constructor reads every field once:
 * required keys with getString, so a missing one throws JSONException, and optional ones with
 * defaults. The getters hand back the stored values; only technicalMessage stays writable as a
 * public field. getTransactionType is the one getter that computes, mapping the backend's type
 * name to the SDK's enum on each call.
 */
package de.evlabex.accept.sdk.model;

import de.evlabex.accept.sdk.AcceptSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A payment as the backend answers it.
 */
public class Payment {

    private final String transactionId;
    private final AcceptSDK.Status status;
    private final String transactionTypeString;
    private final BigDecimal totalAmount;
    private final String currency;
    private final Date processUTC;
    private final String cardHolderFirstName, cardHolderLastName, cardType, applicationLabel, cardNumber;
    private final int errorCode;
    private final boolean signed;
    public String technicalMessage;

    /**
     * @param json the payment: transaction_id, status (lower case), transaction_type,
     *             total_amount, currency, process_utc (yyyy-MM-dd'T'HH:mm:ss'Z'), and where there
     *             are card_holder_first_name, card_holder_last_name, card_type, application_label,
     *             card_number (masked), error_code, technical_message, signed
     */
    public Payment(JSONObject json) throws JSONException, ParseException {
        transactionId = json.getString("transaction_id");
        // The backend sends the status in lower case, so the name is upper-cased to match the
        // constant, and Locale.US keeps that the same on every device locale. A name with no
        // matching constant makes valueOf throw IllegalArgumentException, which this constructor
        // does not declare.
        status = AcceptSDK.Status.valueOf(json.getString("status").toUpperCase(Locale.US));
        transactionTypeString = json.getString("transaction_type");
        // Built from the string, not a double, so the amount keeps its exact digits and scale:
        // "10.50" stays 10.50.
        totalAmount = new BigDecimal(json.getString("total_amount"));
        currency = json.optString("currency", null);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The trailing Z is matched as a literal, not read as a zone, so the formatter must be set
        // to UTC for T12:00:00Z to parse as noon UTC rather than noon in the device's zone.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        processUTC = utc.parse(json.getString("process_utc"));
        cardHolderFirstName = json.optString("card_holder_first_name", null);
        cardHolderLastName = json.optString("card_holder_last_name", null);
        cardType = json.optString("card_type", null);
        applicationLabel = json.optString("application_label", null);
        cardNumber = json.optString("card_number", null);
        // Absent keys fall back to 0 here and to false for signed, so neither of these fails the
        // parse.
        errorCode = json.optInt("error_code", 0);
        technicalMessage = json.optString("technical_message", null);
        signed = json.optBoolean("signed");
    }

    /** @return whether the cardholder signed the payment (its signature image went with it) */
    public boolean isSigned() {
        return signed;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public AcceptSDK.Status getStatus() {
        return status;
    }

    public String getTransactionTypeString() {
        return transactionTypeString;
    }

    /** @return the type (the backend names Alipay alipay and SEPA eft_card), or null for one the SDK does not know */
    public AcceptSDK.TransactionType getTransactionType() {
        // The backend's own names are checked first. Any other name is matched case-insensitively
        // against each constant's toString, so a name that matches nothing gives null rather than
        // an error. Example: "EFT_CARD" gives SEPA_PAYMENT by the second check.
        if (transactionTypeString.equalsIgnoreCase("alipay"))
            return AcceptSDK.TransactionType.ALIPAY_PAYMENT;
        if (transactionTypeString.equalsIgnoreCase("eft_card"))
            return AcceptSDK.TransactionType.SEPA_PAYMENT;
        if (transactionTypeString.equalsIgnoreCase("credit_card"))
            return AcceptSDK.TransactionType.CARD_PAYMENT;
        for (AcceptSDK.TransactionType type : AcceptSDK.TransactionType.values()) {
            if (type.toString().equalsIgnoreCase(transactionTypeString))
                return type;
        }
        return null;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public Date getProcessUTC() {
        return processUTC;
    }

    public String getCardHolderFirstName() {
        return cardHolderFirstName;
    }

    public String getCardHolderLastName() {
        return cardHolderLastName;
    }

    public String getCardType() {
        return cardType;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /** @return the issuer's or gateway's error code, 0 for none */
    public int getErrorCode() {
        return errorCode;
    }
}
