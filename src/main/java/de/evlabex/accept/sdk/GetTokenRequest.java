package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.extensions.ExtensionEvent;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/** Wrapper class for request to get auth_token. */
class GetTokenRequest extends CustomRequest<Object>
{
    private static final String PARAM_USERNAME = "username";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_GRANT_TYPE = "grant_type";
    private static final String PARAM_CLIENT_ID = "client_id";
    private static final String PARAM_CLIENT_SECRET = "client_secret";

    private static final String VALUE_GRANT_TYPE = "password";

    private static final String RESPONSE_TOKEN = "access_token";
    private static final String RESPONSE_EXPIRES_IN = "expires_in";

    /**
     * Kept only so the login name can be stored once the token call succeeds.
     */
    private String username;

    /**
     * GetTokenRequest, request the auth_token with given username and password.
     * 
     * @param username
     *            username, used for login
     * @param password
     *            password, used for login
     * @param clientId
     *            its parameter is used to set request client_id param to SDK
     *            context values
     * @param clientSecret
     *            its parameter is used to set request client_secret param to
     *            SDK context values
     */
    GetTokenRequest(String username, String password, String clientId, String clientSecret)
    {
        super(RequestType.POST, RequestCollisionPolicy.CANCEL_OLD);
        this.username = username;
        addPOSTParam(PARAM_USERNAME, username);
        addPOSTParam(PARAM_PASSWORD, password);
        addPOSTParam(PARAM_GRANT_TYPE, VALUE_GRANT_TYPE);
        addPOSTParam(PARAM_CLIENT_ID, clientId);
        addPOSTParam(PARAM_CLIENT_SECRET, clientSecret);
    }

    @Override
    protected String getURI()
    {
        return "oauth2/token";
    }

    @Override
    protected void preExecuteRequest()
    {
    }

    @Override
    protected boolean useFullPath()
    {
        return false;
    }

    @Override
    protected Object parseResponse(String response) throws JSONException, ParseException
    {
        JSONObject responseJson = new JSONObject(response);

        // A missing access_token makes getString throw before the success check. A missing
        // expires_in becomes 0 through optInt.
        String authToken = responseJson.getString(RESPONSE_TOKEN);
        Integer expires = responseJson.optInt(RESPONSE_EXPIRES_IN);

        // On failure nothing is stored, the current token is left untouched and null is returned.
        if (getApiResult().isSuccess())
        {
            getAPI().getPreferences().storeUserName(username);
        }
        else
        {
            return null;
        }

        // Update the web service with authToken
        AcceptSDK.setAccessToken(authToken, expires);

        if (!getApiResult().isSuccess())
        {
            AcceptSDK.setAccessToken("", null);
        }

        // The result is the stored token, not the return value, so this always returns null.
        return null;
    }

    @Override
    protected void postExecuteRequest()
    {
        // The regex fetch and extension event code 0 run only after a successful login, and before
        // the base post-processing.
        if (getApiResult().isSuccess())
        {
            AcceptSDK.tryGetRegex();
            AcceptSDK.dispatchExtensionEvent(ExtensionEvent.withCode(0));
        }
        super.postExecuteRequest();
    }
}
