/*
 * Requests the DEP report by posting to merchant/dep_report with the auth token as a GET parameter
 * and a null body. parseResponse logs the whole JSON and returns the raw response string
 * unchanged. Any API error found in it is reported as an IllegalArguments failure.
 */
package de.evlabex.accept.sdk;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

class PostDEPRequest extends CustomRequest<String> {

    PostDEPRequest() {
        super(RequestType.POST, RequestCollisionPolicy.CANCEL_OLD, false);

        addGETParam(RequestParam.AUTH_TOKEN);

        setPostEntity(null);
    }

    @Override
    protected String parseResponse(String response) throws JSONException, ParseException {
        JSONObject root = new JSONObject(response);
        L.d(AcceptSDK.TAG, "DEP message:" + root.toString());

        getApiResult().parsePaymentErrors(root);

        if(getApiResult().getApiErrorResponse().hasErrors()) {
            fail(ApiResult.Fail.IllegalArguments, null);
        }

        // The string is returned even after fail, so callers must check the result state rather
        // than rely on this value.
        return response;
    }

    @Override
    protected void preExecuteRequest() {
        // do nothing
    }

    @Override
    protected String getURI() {
        return "merchant/dep_report";
    }
}
