package de.evlabex.accept.sdk;

/**
 * What starting a request does while another of the same class runs: CANCEL_OLD cancels the
 * running one, CANCEL_NEW does not start the new one, PARALLEL runs both.
 */
public enum RequestCollisionPolicy {
    CANCEL_OLD, CANCEL_NEW, PARALLEL
}
