package de.evlabex.accept.sdk;

/**
 * An error body parsed into a code and a message.
 */
abstract class ErrorResponse {

    protected String mCode;
    protected String mMessage;

    abstract void parseErrors(String body);

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
