/*
 * Fetches one payment by its identifier with an authorized GET and turns the JSON reply into a
 * Payment; when the request result counts as successful, payment errors in the same JSON are also
 * read into that result.
 */
package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/** Get single payment request from backend. */
class GetSinglePaymentRequest extends CustomRequest<Payment>
{
    private String uniqueID = "";

    /**
     * Creates new GetSinglePaymentRequest instance with unique payment
     * identifier.
     * 
     * @param uniqueID
     *            - payment identifier as string
     */
    GetSinglePaymentRequest(String uniqueID)
    {
        super(RequestType.GET, RequestCollisionPolicy.PARALLEL);
        addGETParam(RequestParam.AUTH_TOKEN);
        this.uniqueID = uniqueID;
    }

    @Override
    protected String getURI()
    {
        // With uniqueID "abc" the path is "payments/abc.json"; the identifier is concatenated as
        // is, without encoding.
        return "payments/" + uniqueID + ".json";
    }

    @Override
    protected void preExecuteRequest()
    {
    }

    @Override
    protected Payment parseResponse(String response) throws JSONException, ParseException
    {
        JSONObject responseJson = new JSONObject(response);
        // The Payment is built first, so a body that fails to parse throws before the result is
        // touched.
        Payment singlePayment = new Payment(responseJson);

        if (this.getApiResult().isSuccess())
        {
            this.getApiResult().parsePaymentErrors(responseJson);
        }

        return singlePayment;

    }
}
