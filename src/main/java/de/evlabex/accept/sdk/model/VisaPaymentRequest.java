/*
 * Parses the server's reply to a payment request and builds the multipart form that creates one.
 * The constructor first strips JSON nulls, then reads the phone and token. When present, it also
 * reads a nested card payment and an SMS error message; when either object is missing, the payment
 * status or the message stays null. entityForPaymentRequest reads the current payment setup from
 * AcceptSDK static getters and writes each value as a "payment_request[...]" form field, with
 * money converted to integer hundredths.
 */
package de.evlabex.accept.sdk.model;

import android.location.Location;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.AcceptSDK.GratuityType;
import de.evlabex.accept.sdk.AcceptSDK.TransactionType;
import de.evlabex.accept.sdk.L;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Iterator;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class VisaPaymentRequest {

    private static final String TAG = "PaymentRequest model";

    private String sms_message;
    private String creditCardPaymentStatus;
    private Payment newPayment;

    private static final String PHONE = "phone", TOKEN = "token";

    private static final String AMOUNT = "amount", CURRENCY = "currency", LAT = "lat", LNG = "lng",
        CALLBACK_URL = "callback_url", TIP = "tip", TIP_TAX_RATE = "tip_tax_rate", NOTE = "note",
        SERVICE_CHARGE = "service_charge_amount", SERVICE_CHARGE_HIDDEN = "service_charge_hidden",
        TAX_HIDDEN = "tax_hidden", TRANSACTION_TYPE = "transaction_type"
        , CREDIT_CARD_PAYMENT = "credit_card_payment", SMS_ERROR = "sms_error";

    private final String phone, token;

    /**
     * Without a card payment object, newPayment stays null, so getPayment and
     * getCreditCardPaymentStatus both return null.
     */
    public VisaPaymentRequest(JSONObject response) throws ParseException {
        // This runs before any read, so a key whose value is JSON null is absent and optString
        // yields its empty fallback.
        cleanUp(response);
        //translate the hash
        phone = response.optString(PHONE);
        token = response.optString(TOKEN);
        try {
            JSONObject cardPayment = response.getJSONObject(CREDIT_CARD_PAYMENT);
            newPayment = new Payment(cardPayment);
            creditCardPaymentStatus = newPayment.getStatus().name();
        } catch (JSONException e) {
            creditCardPaymentStatus = null;
        }

        try {
            JSONObject cardPayment = response.getJSONObject(SMS_ERROR);
            sms_message = cardPayment.getString("message");
        } catch (JSONException e) {
            sms_message = null;
        }
    }

    /**
     * Only top-level keys whose value is JSONObject.NULL are removed; nested objects are not
     * visited.
     */
    private static void cleanUp(JSONObject response) {
        //just get rid of null or JSON.null to make life easier
        Iterator<String> iter = response.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                Object value = response.get(key);
                if (value.equals(JSONObject.NULL) || response.isNull(key)) {
                    iter.remove();
                }
            } catch (JSONException e) {
                // ignore this key
            }
        }
    }

    /**
     * For example, "amount" becomes "payment_request[amount]".
     */
    private static String payBracket(String param) {
        return "payment_request[" + param + "]";
    }

    /**
     * Translate the SDK configuration into what endpoint expects
     *
     * @param phone phone number sent with the payment request
     * @return the multipart entity for the payment request
     */
    public static MultipartEntity entityForPaymentRequest(String phone) {

        GratuityType gratuiyType = AcceptSDK.getGratuityType();
        Location location = AcceptSDK.getPaymentLocation();
        String callback = AcceptSDK.getPaymentCallbackURL();
        TransactionType transactionType = AcceptSDK.getPaymentTransactionType();

        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            // Money is sent in hundredths by scaleByPowerOfTen(2) then intValue, so 12.34 becomes
            // 1234 and 12.345 also becomes 1234, because intValue drops the remaining fraction.
            entity.addPart(payBracket(AMOUNT), new StringBody(Integer.toString(AcceptSDK.getPaymentTotalAmount().scaleByPowerOfTen(2).intValue())));
            entity.addPart(payBracket(CURRENCY), new StringBody(AcceptSDK.getCurrency()));
            if (location != null) {
                entity.addPart(payBracket(LAT), new StringBody(Double.toString(location.getLatitude())));
                entity.addPart(payBracket(LNG), new StringBody(Double.toString(location.getLongitude())));
            }

            if (callback != null) {
                entity.addPart(payBracket(CALLBACK_URL), new StringBody(callback));
            }
            entity.addPart(payBracket(TIP), new StringBody(Integer.toString(AcceptSDK.getPaymentTip().scaleByPowerOfTen(2).intValue())));
            entity.addPart(payBracket(TIP_TAX_RATE), new StringBody(Float.toString(AcceptSDK.getPaymentTipTaxRate())));

            // The note field is always sent and always empty.
            entity.addPart(payBracket(NOTE), new StringBody(""));

            // Cash payments send a service charge of 0 whatever amount is configured.
            if(transactionType == TransactionType.CASH_PAYMENT) {
                entity.addPart(payBracket(SERVICE_CHARGE),
                        new StringBody(Integer.toString(0)));
            } else {
                entity.addPart(payBracket(SERVICE_CHARGE),
                        new StringBody(Integer.toString(AcceptSDK.getPaymentServiceChargeAmount().scaleByPowerOfTen(2).intValue())));
            }

            // The service charge is hidden for NONE and TIP and shown only for SERVICE_CHARGE. Any
            // other value, including null, adds no field.
            if (gratuiyType == GratuityType.NONE) {
                entity.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("true"));
            } else if (gratuiyType == GratuityType.TIP) {
                entity.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("true"));
            } else if (gratuiyType == GratuityType.SERVICE_CHARGE) {
                entity.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("false"));
            }

            // tax_hidden is only ever sent as "true"; when tax is not included the field is
            // omitted.
            if (AcceptSDK.isTaxIncluded()) {
                entity.addPart(payBracket(TAX_HIDDEN), new StringBody("true"));
            }

            if (transactionType != null) {
                // Sends the enum's toString() in lower case.
                entity.addPart(payBracket(TRANSACTION_TYPE), new StringBody(transactionType.toString().toLowerCase()));
            }

            entity.addPart(payBracket(PHONE), new StringBody(phone));

            //Items
            if(AcceptSDK.getPaymentItems().size() > 0) {
                for (PaymentItem i : AcceptSDK.getPaymentItems()){
                    entity.addPart(payBracket("items") + "[][gross_price]",
                            new StringBody(Integer.toString(i.getPrice().scaleByPowerOfTen(2).intValue())));

                    entity.addPart(payBracket("items") + "[][quantity]",
                            new StringBody(Integer.toString(i.getQuantity())));

                    // Notes and tax rates are encoded as UTF-8; the other parts use StringBody's
                    // default charset.
                    entity.addPart(payBracket("items") + "[][note]",
                            new StringBody(i.getNote(), Charset.forName("UTF-8")));

                    entity.addPart(payBracket("items") + "[][tax_rate]",
                            new StringBody(Float.toString(i.getTaxRate()), Charset.forName("UTF-8")));
                }
            }

        } catch (UnsupportedEncodingException e) {
            L.e(TAG, "Unsupported encoding while uploading a payment", e);
        }

        return entity;
    }

    public String getSmsMessage() {
        return sms_message;
    }


    public String getCreditCardPaymentStatus() {
        return creditCardPaymentStatus;
    }

    public String getPhone() {
        return phone;
    }

    public Payment getPayment() {
        return newPayment;
    }


    public String getToken() {
        return token;
    }
}
