package de.evlabex.accept.sdk;

/**
 * A request could not be started: the SDK is not initialised or the request is unknown.
 */
public class RequestNotStartedException extends Exception {

    public RequestNotStartedException(String message) {
        super(message);
    }
}
