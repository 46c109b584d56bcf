package de.evlabex.accept.sdk;

/**
 * SYNCHRONOUS runs a request on the calling thread and returns its result; ASYNCHRONOUS runs it
 * in the background and tells the listener.
 */
public enum RequestMode {
    SYNCHRONOUS, ASYNCHRONOUS
}
