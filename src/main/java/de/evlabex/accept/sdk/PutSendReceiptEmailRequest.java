package de.evlabex.accept.sdk;

import java.text.ParseException;

import org.json.JSONException;

/**
 * {@link Request} that is used for sending the payment receipt via e-mail.
 */
class PutSendReceiptEmailRequest extends CustomRequest<Object> {

    private final static String PARAM_RECEIPT_REQUESTED = "payment[receipt_requested]";
    private final static String PARAM_CUSTOMER_EMAIL = "payment[customer_email]";
    private final static String VALUE_RECEIPT_REQUESTED = "true";

    private String uniqueID = "";

    /**
     * Constructor of the receipt request for the given payment.
     *
     * @param paymentId unique id of the payment
     * @param email     e-mail to which receipt should be sent
     */
    PutSendReceiptEmailRequest(String paymentId, String email) {
        // Receipt requests use PARALLEL, while the payment requests in this package use
        // CANCEL_OLD.
        super(RequestType.PUT, RequestCollisionPolicy.PARALLEL);
        uniqueID = paymentId;
        addGETParam(RequestParam.AUTH_TOKEN);
        addPOSTParam(PARAM_RECEIPT_REQUESTED, VALUE_RECEIPT_REQUESTED);
        addPOSTParam(PARAM_CUSTOMER_EMAIL, email);
    }

    @Override
    protected Object parseResponse(String response) throws JSONException, ParseException {
        // The response body is ignored; the outcome is carried only by the ApiResult.
        return null;
    }

    @Override
    protected void preExecuteRequest() {
    }

    @Override
    protected String getURI() {
        // The id is concatenated as given, so a null payment id gives "payments/null.json".
        return "payments/" + uniqueID + ".json";
    }

}
