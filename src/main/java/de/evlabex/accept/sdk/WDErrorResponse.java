/*
 * Reads an XML backend reply through XmlWDResponseHandler into ContentValues and decides from it
 * whether the transaction failed. If FunctionResult is NOK, it records the error number, any
 * matching WCDCode and the message, type, advice, GUWID and authorisation code. Any other
 * FunctionResult is valid only if its StatusCode is absent or on a fixed allow-list. Parsing
 * problems and disallowed status codes get internal negative codes with localised messages, and
 * hasErrors reports validity or any code as the outcome.
 */
package de.evlabex.accept.sdk;

import android.content.ContentValues;
import android.text.TextUtils;

import de.evlabex.accept.sdk.model.WCDCode;

/**
 * Error response from the backend, containing information about the failed transaction.
 * Use {@link #hasErrors()} to check if this is something that we want to present to user.
 */
@Deprecated
class WDErrorResponse extends ErrorResponse {
    /**
     * Internal codes for failures the parser detects itself, as opposed to error numbers sent by
     * the backend. setMessage maps each of them to a localised string.
     */
    private static final String NOTSUCCESSFUL = "-300";
    private static final String UNEXPECTED = "-200";
    private static final String UNEXPECTED_PARSING = "-100";

    private static final String NOK = "NOK";
    private String mResponse;
    private String mFunctionResult;
    private boolean isValid = true;

    private String mTimestamp;
    private String mType;
    private String mAdvice;
    private String mGuwid;
    private String mAuthCode;
    private String emvICCData;

    private String mStatusCode;

    private WCDCode mErrorCode;

    public WCDCode getEvlabexError() {
        return mErrorCode;
    }

    @Override
    void parseErrors(String response) {
        mResponse = response;
        ContentValues values;
        try {
            // Parse response
            XmlWDResponseHandler handler = new XmlWDResponseHandler();
            // A null ContentValues or a missing FunctionResult is treated as unparseable and gets
            // code -100.
            values = XmlWDResponseHandler.doParse(mResponse, handler);
            if (values == null) {
                setCode(UNEXPECTED_PARSING);
                return;
            }

            mFunctionResult = values.getAsString("FunctionResult");
            if (mFunctionResult == null) {
                setCode(UNEXPECTED_PARSING);
                return;
            }

            if (mFunctionResult.equalsIgnoreCase(NOK)) {
                // Error
                isValid = false;
                // An empty error number becomes "Unknown code". Otherwise the number is looked up
                // as a WCDCode, and a non-numeric or unknown value just leaves getEvlabexError()
                // null.
                mCode = values.getAsString("Number");
                if (TextUtils.isEmpty(mCode)) {
                    mCode = "Unknown code";
                } else {
                    try {
                        mErrorCode = WCDCode.forValue(Integer.parseInt(mCode));
                    } catch (Exception ex) {
                    }
                }
                // In the NOK branch the message is taken from the XML as is, not through
                // setMessage.
                mMessage = values.getAsString("Message");
                mType = values.getAsString("Type");
                mAdvice = values.getAsString("Advice");
                mGuwid = values.getAsString("GuWID");
                mAuthCode = values.getAsString("AuthorizationCode");
            } else {
                // Success
                mStatusCode = values.getAsString("StatusCode");

                // status codes accepted as valid
                final String[] validStatusCodes = new String[]{
                        "C10",
                        "C70",
                        "D10",
                        "D70",
                        "G10",
                        "S10",
                        "X10",
                        "A10",
                        "R10"
                };

                // Starts as invalid and becomes valid only on an exact, case-sensitive match. A
                // missing StatusCode counts as valid. For example, "C10" passes, but "c10" or
                // "C20" gets code -300.
                isValid = false;

                if (null != mStatusCode) {
                    for (String nextStatus : validStatusCodes) {
                        if (nextStatus.equals(mStatusCode)) {
                            isValid = true;
                            break;
                        }
                    }
                } else {
                    isValid = true;
                }

                if (!isValid) {
                    setCode(NOTSUCCESSFUL);
                }
                // The success branch returns here, so the EMV ICC data below is read only for NOK
                // responses.
                return;
            }
        } catch (Exception ex) {
            // Any exception while parsing, including one thrown by the handler, marks the response
            // invalid with code -100.
            isValid = false;
            setCode(UNEXPECTED_PARSING);
            return;
        }

        // EmvICCData is optional
        try {
            emvICCData = values.getAsString("EMVICCData");
        } catch (Exception e) {
            // NO EMV data returned
        }
    }

    /**
     * True when the response was marked invalid or any code has been set. For example, a NOK reply
     * with no Number is still an error because its code is "Unknown code".
     */
    boolean hasErrors() {
        return !isValid || mCode != null;
    }

    String getType() {
        return mType;
    }

    String getAdvice() {
        return mAdvice;
    }

    String getGuwid() {
        return mGuwid;
    }

    String getAuthCode() {
        return mAuthCode;
    }

    String getEMVICCData() {
        return emvICCData;
    }

    String getTimestamp() {
        return mTimestamp;
    }

    String getFunctionResult() {
        return mFunctionResult;
    }

    String getResponse() {
        return mResponse;
    }

    /**
     * Keeps the code and its localised message in step. Callers must pass one of the constants or
     * some other non-null string.
     */
    private void setCode(String code) {
        mCode = code;
        setMessage(code);
    }

    /**
     * Needs AcceptSDK's context to resolve strings. Codes other than the three constants get the
     * generic unknown message.
     */
    private void setMessage(String code) {
        if (code.equalsIgnoreCase(UNEXPECTED_PARSING)) {
            mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_wd_unexpectedparsing);
        } else if (code.equalsIgnoreCase(UNEXPECTED)) {
            mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_wd_unexpected);
        } else if (code.equalsIgnoreCase(NOTSUCCESSFUL)) {
            mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_wd_invalidstatuscode);
        } else {
            mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_wd_unknown);
        }
    }
}
