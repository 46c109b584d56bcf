package de.evlabex.accept.sdk;

import java.text.ParseException;

import org.json.JSONException;

/**
 * {@link Request} that is used for sending payment receipt via SMS.
 */
class PutSendSMSReceiptRequest extends CustomRequest<Object> {

    private final static String PARAM_RECEIPT_REQUESTED = "payment[receipt_requested]";
    private final static String PARAM_CUSTOMER_PHONE = "payment[customer_phone]";
    private final static String VALUE_RECEIPT_REQUESTED = "true";

    private String uniqueID = "";

    /**
     * Constructor of the receipt request for the given payment.
     *
     * @param paymentId unique id of the payment
     * @param phone     phone to which receipt should be sent
     */
    PutSendSMSReceiptRequest(String paymentId, String phone) {
        // Like the e-mail receipt, this uses PARALLEL rather than the CANCEL_OLD policy of the
        // payment requests.
        super(RequestType.PUT, RequestCollisionPolicy.PARALLEL);
        uniqueID = paymentId;
        addGETParam(RequestParam.AUTH_TOKEN);
        addPOSTParam(PARAM_RECEIPT_REQUESTED, VALUE_RECEIPT_REQUESTED);
        addPOSTParam(PARAM_CUSTOMER_PHONE, phone);
    }

    @Override
    protected Object parseResponse(String response) throws JSONException, ParseException {
        // Nothing is read from the body; success or failure comes only from the ApiResult.
        return null;
    }

    @Override
    protected void preExecuteRequest() {
    }

    @Override
    protected String getURI() {
        // Same endpoint as the e-mail receipt; only the posted customer field differs.
        return "payments/" + uniqueID + ".json";
    }
}
