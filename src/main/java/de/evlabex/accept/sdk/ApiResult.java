package de.evlabex.accept.sdk;

import android.text.TextUtils;

import de.evlabex.accept.sdk.model.WCDCode;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * The ApiResult class returns the result of a method call.
 */
public class ApiResult {

    /**
     * Failures raised locally by the SDK. Codes such as Unauthorized or ServerDeploy have no Fail
     * and are only set from HTTP or API responses.
     */
    public enum Fail {
        Network,
        Unexpected,
        IllegalArguments,
        EvlabexError,
        ReverseRejected,
        RefundRejected,
        ItemsNotSet,
        CurrencyNotSet,
        ItemLessThanZero,
        TransactionTypeNotSet,
        SignatureNotSet,
        CardDataNotSet,
        TipLessThanZero,
        ParameterIsNull,
        PaymentMethodNotSet,
        NetworkTimeOut,
        IncorrectPIN,
        InsufficientFunds,
        CashbackDisabledMerchant,
        SchemeNotSupported
    }

    public enum Code {
        Ok,
        Cancelled,
        Network,
        NetworkTimeOut,
        Unexpected,
        IllegalArguments,
        ServerDeploy,
        Unauthorized,
        ValidationError,
        SMSError,
        NoSMSGatewayError,
        EvlabexError,
        MerchantDisabled,
        MerchantLimitExceeded,
        ReverseRejected,
        RefundRejected,
        ItemsNotSet,
        CurrencyNotSet,
        ItemLessThanZero,
        TransactionTypeNotSet,
        SignatureNotSet,
        CardDataNotSet,
        TipLessThanZero,
        InternalServerError,
        EmailError,
        ParameterIsNull,
        PaymentMethodNotSet,
        TerminalConfigurationUploadFailed,
        IncorrectPIN,
        InsufficientFunds,
        FailureConfigDownload,
        CashbackDisabledMerchant, // The merchant did not enable the customer cashback
        CashbackPaymentError,
        SchemeNotSupported
    }

    private static final String HEADER_APP_VERSION = "X-MOBILE-APPLICATION-VERSION";
    private static final String NEED_UPDATE = "NEED_UPDATE";

    private boolean mSuccess;
    private String mMessage;
    private Code mCode;
    private String mStack;
    private StatusCode mStatusCode;
    private ApiErrorResponse mApiResponse;
    private WDErrorResponse mWDResponse;
    /**
     * Payload set by the SDK call through setResult, independent of the code.
     */
    private Object result; // a generic reference to an object

    /**
     * Constructor. Sets some standard values
     */
    public ApiResult() {
        // Defaults to Cancelled, so a result never passed to success() is not successful.
        mSuccess = false;
        mStack = "";
        mMessage = "";
        mCode = Code.Cancelled;
    }

    /**
     * Constructor. Sets the result code
     */
    public ApiResult(Code code) {
        mSuccess = false;
        mStack = "";
        mMessage = "";
        mCode = code;
    }

    /**
     * Constructor. Sets the result code, success state, message and stack
     */
    public ApiResult(Code code, boolean success, String message, String stack) {
        mSuccess = success;
        mStack = stack;
        mMessage = message;
        mCode = code;
    }

    /**
     * Handles the HTTP response and the answer body in order to calculate the result
     *
     * @param response HttpResponse to be handled
     * @param body     HttpResponse body to be handled
     * @return always true
     */
    boolean handleResponse(HttpResponse response, String body) {

        // Requires a non-null response with a status line. The status is stored before the switch
        // so isOkStatus and the descriptions can report it afterwards.
        mStatusCode = new StatusCode(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());

        switch (mStatusCode.getCode()) {
            case 200:    // OK: Successful request, an object/string is returned.
            case 201:    // Created: Successful creation occurred (via either POST or PUT)
            case 204:    // No Content: Successful request, NO object or string is returned.
                break;

            case 401:    // Unauthorized: Authentication failed or user doesn't have permissions for requested operation
                // Unlike the other statuses, 401 clears the message instead of appending to it.
                mMessage = "";
                mCode = Code.Unauthorized;
                break;

            case 403:
                mCode = Code.Unauthorized;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_unauthorized_403);
                break;

            case 404:
                mCode = Code.IllegalArguments;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_illegalarguments_404);
                break;

            case 422:   // Unprocessable Entity: The request could not be completed because of a business logic error
                // or the data was not properly formatted
                mApiResponse = new ApiErrorResponse();
                // Without a body the error response stays empty and the code is not changed from
                // its current value.
                if (body != null) {
                    mApiResponse.parseErrors(body);
                    setCodeFromApi();
                }
                break;

            case 500:    // Internal Server Error: API error
                mCode = Code.InternalServerError;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_internalservererror_500);
                break;

            case 503:    // in deploy server error
                mCode = Code.ServerDeploy;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_serverdeploy_503);
                break;

            default:
                break;
        }
        // Always returns true, and a 2xx status does not set Ok: the caller must call success().
        // Statuses not listed leave the code and message unchanged.
        return true;
    }

    /**
     * Maps the numeric API error code onto a Code and appends a localized or server-provided
     * message.
     */
    private void setCodeFromApi() {
        int evlabexErrorCode;

        try {
            evlabexErrorCode = Integer.parseInt(mApiResponse.getCode());
        } catch (NumberFormatException e) {
            // A non-numeric or null API code falls back to the ApiErrorResponse.VALIDATION_ERROR
            // value and takes whichever case below matches that value.
            evlabexErrorCode = Integer.parseInt(ApiErrorResponse.VALIDATION_ERROR); // if it was not possible to parse the value provided by the API, we set a
            // default exception
        }

        switch (evlabexErrorCode) {
            case -709:
                mCode = Code.SchemeNotSupported;
                mMessage += AcceptSDK.getContext().getString(R.string.acceptsdk_api_scheme_not_supported);
                break;

            case -401:  // SMS message not send due to unavailable SMS gateway
                mCode = Code.NoSMSGatewayError;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_smsgatewayerror);
                break;

            case -402:
                mCode = Code.EmailError;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_invalidemail);
                break;

            case -400:
                mCode = Code.SMSError;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_smserror);
                break;

            case -300:   //validation error
                mCode = Code.ValidationError;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_validation);
                break;

            case -201:
                mCode = Code.MerchantDisabled;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_merchantdisabled);
                break;

            case -202:
                mCode = Code.MerchantLimitExceeded;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_merchantlimitexceeded);
                break;

            case 27000:
                // 27000 is mapped only while a cash back item is set. Otherwise the code and
                // message are left unchanged.
                if (AcceptSDK.getCashBackItem() != null) {
                    mCode = Code.CashbackDisabledMerchant;
                    mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_feature_not_available);
                }
                break;

            // Cash back specific error codes
            case -706:
            // Cash back errors -701 to -706 all map to one code and carry the server message
            // verbatim.
            case -705:
            case -704:
            case -703:
            case -702:
            case -701:
                mCode = Code.CashbackPaymentError;
                mMessage += mApiResponse.getMessage();
                break;

            // APIs Evlabex errors
            default:
                String errorMessage = mApiResponse.getMessage();

                // The code becomes EvlabexError only when the server sent a real message. An
                // empty message or the generic unknown text leaves the code as it was, for example
                // Cancelled from the default constructor.
                if (!errorMessage.isEmpty() && !errorMessage.equals(
                        AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_unknown))) { // exception not identified
                    mCode = Code.EvlabexError;
                    mMessage += mApiResponse.getMessage();
                }
                break;
        }
    }

    /**
     * Set a list of errors
     */
    void parsePaymentErrors(JSONObject error) {
        mApiResponse = new ApiErrorResponse();
        mApiResponse.parsePaymentErrors(error);
        // The code is only derived when the payment error actually holds errors. Otherwise the
        // current code stays.
        if (mApiResponse.hasErrors()) {
            setCodeFromApi();
        }
    }

    void parseWDErrors(String errors) {
        mWDResponse = new WDErrorResponse();
        mWDResponse.parseErrors(errors);
    }

    /**
     * Method to cancel a result
     */
    void cancel() {
        // Only a successful result is turned into Cancelled. An existing failure code is kept so
        // the real cause is not hidden.
        if (mCode == Code.Ok) {
            mCode = Code.Cancelled;
        }

        mSuccess = false;
    }

    /**
     * Method to fail a result
     *
     * @param fail  fail code
     * @param stack stack trace
     */
    void fail(Fail fail, String stack) {
        // A null stack keeps the previously stored stack instead of clearing it.
        if (stack != null) {
            mStack = stack;
        }

        fail(fail);
    }

    /**
     * Each Fail maps to the Code of the same name. Most branches append their text, so several
     * failures on one result accumulate messages. The final else turns any Fail without a branch
     * into Unexpected.
     */
    void fail(Fail fail) {
        mSuccess = false;

        if (fail.equals(Fail.Network)) {
            mCode = Code.Network;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_network);
        } else if (fail.equals(Fail.NetworkTimeOut)) {
            mCode = Code.NetworkTimeOut;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_network_timeout);
        } else if (fail.equals(Fail.Unexpected)) {
            mCode = Code.Unexpected;

            // The message is only filled when it is empty, so any earlier message is kept.
            if (TextUtils.isEmpty(mMessage)) {
                mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_unexpected);
            }
        } else if (fail.equals(Fail.IllegalArguments)) {
            mCode = Code.IllegalArguments;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_illegalarguments);
        } else if (fail.equals(Fail.IncorrectPIN)) {
            mCode = Code.IncorrectPIN;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_incorrect_pin);
        } else if (fail.equals(Fail.InsufficientFunds)) {
            mCode = Code.InsufficientFunds;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_insufficient_funds);
        } else if (fail.equals(Fail.EvlabexError)) {
            mCode = Code.EvlabexError;

            // This branch replaces the message rather than appending. The server text is used
            // unless it is the generic unknown text or there is no API response.
            if ((mApiResponse != null) && !AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_unknown).equals(mApiResponse.getMessage())) {
                mMessage = mApiResponse.getMessage();
            } else {
                mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_wirecarderror);
            }
        } else if (fail.equals(Fail.ReverseRejected)) {
            mCode = Code.ReverseRejected;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_reverserejected);
        } else if (fail.equals(Fail.RefundRejected)) {
            mCode = Code.RefundRejected;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_refundrejected);
        } else if (fail.equals(Fail.ItemsNotSet)) {
            mCode = Code.ItemsNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_itemsnotset);
        } else if (fail.equals(Fail.CurrencyNotSet)) {
            mCode = Code.CurrencyNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_currencynotset);
        } else if (fail.equals(Fail.ItemLessThanZero)) {
            mCode = Code.ItemLessThanZero;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_itemlessthanzero);
        } else if (fail.equals(Fail.TransactionTypeNotSet)) {
            mCode = Code.TransactionTypeNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_transactiontypenotset);
        } else if (fail.equals(Fail.SignatureNotSet)) {
            mCode = Code.SignatureNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_signaturenotset);
        } else if (fail.equals(Fail.CardDataNotSet)) {
            mCode = Code.CardDataNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_carddatanotset);
        } else if (fail.equals(Fail.TipLessThanZero)) {
            mCode = Code.TipLessThanZero;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_tiplessthanzero);
        } else if (fail.equals(Fail.ParameterIsNull)) {
            mCode = Code.ParameterIsNull;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_acceptisnull);
        } else if (fail.equals(Fail.PaymentMethodNotSet)) {
            mCode = Code.PaymentMethodNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_paymentmethodset);
        } else if(fail.equals(Fail.CashbackDisabledMerchant)) {
            mCode = Code.CashbackDisabledMerchant;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_feature_not_available);
        } else if(fail.equals(Fail.SchemeNotSupported)) {
            mCode = Code.SchemeNotSupported;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_scheme_not_supported);
        } else {
            mCode = Code.Unexpected;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_unexpected);
        }
    }

    /**
     * Method to set the result to success
     */
    void success() {
        mSuccess = true;
        mCode = Code.Ok;
    }

    /**
     * Method to check if the HTTP status is in the 2xx range
     *
     * @return true if a status code is set and it is between 200 and 299
     */
    boolean isOkStatus() {
        // Before any response has been handled there is no status, which counts as not OK.
        if (mStatusCode == null) {
            return false;
        }
        return (mStatusCode.getCode() >= 200 && mStatusCode.getCode() < 300);
    }

    /**
     * Method to return the status code
     *
     * @return the status code
     */
    StatusCode getStatusCode() {
        return mStatusCode;
    }

    /**
     * Method to return the api error response
     *
     * @return the api error response
     */
    ApiErrorResponse getApiErrorResponse() {
        return mApiResponse;
    }

    WDErrorResponse getWDErrorResponse() {
        return mWDResponse;
    }

    /**
     * Method to return the error stack
     *
     * @return the error stack
     */
    String getStack() {
        return mStack;
    }

    /**
     * Returns true only for the APIResults with Code Ok. Use this method to verify the success of the transaction
     *
     * @return the success state
     */
    public boolean isSuccess() {
        // Success is judged by the code alone, not by mSuccess, so a result built with success
        // true but any code other than Ok still reports false.
        return mCode == Code.Ok;
    }

    /**
     * @return the Code of the transaction. Use this method to verify the detailed result of the transaction.
     */
    public Code getCode() {
        return mCode;
    }

    /**
     * @return the result message
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * @return A textual representation of an APIResult
     */
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append(" Code: " + mCode);
        sb.append(" Message: " + mMessage);

        if (mStatusCode != null) {
            sb.append("\nHttp status: " + mStatusCode.getCode() + ", ");
            sb.append("Http description: " + mStatusCode.getDescription() + ", ");
        }

        // API details are only printed when the response actually holds errors.
        if (mApiResponse != null && mApiResponse.hasErrors()) {
            sb.append("\nApi errors: " + mApiResponse.hasErrors() + ", ");
            sb.append("Api error code: " + mApiResponse.getCode() + ", ");
            sb.append("Api error message body: " + mApiResponse.getMessageBody() + ", ");
            sb.append("Api error hint message: " + mApiResponse.getMessage() + ", ");
        }

        if (mWDResponse != null) {
            sb.append("\nEvlabex error code: " + mWDResponse.getCode() + ", ");
            sb.append("Evlabex error message: " + mWDResponse.getMessage() + ", ");
            sb.append("Evlabex error type: " + mWDResponse.getType() + ", ");
            sb.append("Evlabex error advice: " + mWDResponse.getAdvice() + ", ");
            sb.append("Evlabex Guwid: " + mWDResponse.getGuwid());
            sb.append("Evlabex timestamp: " + mWDResponse.getTimestamp() + ", ");
        }

        // The stack line is left out when the stack is null or empty.
        if (!TextUtils.isEmpty(mStack)) {
            sb.append("\nStack trace: " + mStack);
        }

        return sb.toString();
    }

    /**
     * Returns null when no context or resources are available. Returns "" when no string resource
     * named acceptsdk_code_ followed by the key exists.
     */
    private String mapToString(final String key) {
        final String errorString;

        if (AcceptSDK.getContext() != null && AcceptSDK.getContext().getResources() != null) {
            int id = AcceptSDK.getContext().getResources()
                    .getIdentifier("acceptsdk_code_" + key, "string", AcceptSDK.getContext().getPackageName());

            if (id == 0) {
                errorString = "";
            } else {
                errorString = AcceptSDK.getContext().getResources().getString(id);
            }
        } else {
            errorString = null;
        }

        return errorString;
    }

    /**
     * @return A textual representation of an APIResult
     * @deprecated
     */
    @Override
    @Deprecated
    public String toString() {
        String success = " Success: " + isSuccess();
        String code = " Code: " + mCode;
        String message = " Message: " + mMessage + "\n";
        return "ApiResult:: " + success + code + message;
    }

    /**
     * Returns a string with details on the api result
     *
     * @return string with details on the api result
     * @deprecated
     */
    @Deprecated
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Full ApiResult:: ");
        sb.append(" Success: " + isSuccess());
        sb.append(" Code: " + mCode);
        sb.append(" Message: " + mMessage + "\n");

        if (mStatusCode != null) {
            sb.append("HttpStatus code: " + mStatusCode.getCode() + ", ");
            sb.append("HttpStatus description: " + mStatusCode.getDescription() + ", ");
        }
        sb.append("is Success: " + mSuccess + ", ");
        sb.append("Hint Messages: " + mMessage + ", ");

        if (mApiResponse != null && mApiResponse.hasErrors()) {
            sb.append("Api errors: " + mApiResponse.hasErrors() + ", ");
            sb.append("Api error code: " + mApiResponse.getCode() + ", ");
            sb.append("Api error message body: " + mApiResponse.getMessageBody() + ", ");
            sb.append("Api error hint message: " + mApiResponse.getMessage() + ", ");
        }

        if (mWDResponse != null) {
            sb.append("WD error code: " + mWDResponse.getCode() + ", ");
            sb.append("WD error message: " + mWDResponse.getMessage() + ", ");
            sb.append("WD error type: " + mWDResponse.getType() + ", ");
            sb.append("WD error advice: " + mWDResponse.getAdvice() + ", ");
            sb.append("WD Guwid: " + mWDResponse.getGuwid());
            sb.append("WD timestamp: " + mWDResponse.getTimestamp() + ", ");
        }
        return sb.toString();
    }

    /**
     * @return The Evlabex code error
     */
    public WCDCode getEvlabexError() {
        WCDCode evlabexCode = null;

        // The API code is only looked up for EvlabexError results that hold an API response.
        // NumberFormatException is an IllegalArgumentException, so unparsable codes are caught
        // here too.
        if (mCode == Code.EvlabexError && mApiResponse != null) {
            try {
                evlabexCode = WCDCode.forValue(Integer.parseInt(mApiResponse.getCode()));
            } catch (IllegalArgumentException e) {
                // unknown or unparsable code leaves the result null
            }
        }

        // A WD error response, when present, takes precedence over the API code whatever mCode is.
        if (mWDResponse != null) {
            return mWDResponse.getEvlabexError();
        } else {
            return evlabexCode;
        }
    }

    /**
     * returns the object with the requested information
     */
    public Object getResult() {
        return result;
    }

    /**
     * sets the Object result for the call requested to the AcceptSDK
     *
     * @param result object with information on call requested to the SDK
     */
    public void setResult(Object result) {
        this.result = result;
    }
}
