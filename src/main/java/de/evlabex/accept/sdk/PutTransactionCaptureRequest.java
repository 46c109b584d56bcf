package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Request} that is used for payment capturing.
 */
class PutTransactionCaptureRequest extends CustomRequest<Payment> {
    private String transactionId;

    /**
     * Constructs the capture request with {@code transactionID} of payment that should be captured.
     * @param transactionId transaction ID of payment that should be captured
     */
    PutTransactionCaptureRequest(String transactionId) {
        super(RequestType.PUT, RequestCollisionPolicy.CANCEL_OLD, false);
        this.transactionId = transactionId;
        addGETParam(RequestParam.AUTH_TOKEN);
    }

    @Override
    protected Payment parseResponse(String response) throws JSONException, ParseException {
        JSONObject mainObject = new JSONObject(response);
        Payment capturedPayment = new Payment(mainObject);

        // Payment errors are read only while the API result is still a success, so an earlier
        // failure is kept.
        if (getApiResult().isSuccess()) {
            getApiResult().parsePaymentErrors(mainObject);
        }

        // Any status other than APPROVED fails the capture, even when no errors were parsed. The
        // payment is returned either way.
        if (getApiResult().isSuccess() && (getApiResult().getApiErrorResponse().hasErrors() || capturedPayment.getStatus() != AcceptSDK.Status.APPROVED)) {
            fail(ApiResult.Fail.IllegalArguments, null);
        }

        return capturedPayment;
    }

    @Override
    protected void preExecuteRequest() {
    }

    @Override
    protected String getURI() {
        // The transaction ID is inserted as given, so a null ID gives
        // "payments/null/capture.json".
        return "payments/" + transactionId + "/capture.json";
    }
}
