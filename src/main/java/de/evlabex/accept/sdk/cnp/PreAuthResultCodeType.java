package de.evlabex.accept.sdk.cnp;

/**
 * The outcome of an online authorisation as the terminal is told it.
 */
public enum PreAuthResultCodeType {
    SUCCESS, DECLINED, CANCEL, NETWORK_NOT_AVAILABLE, TIMEOUT, UNABLE_TO_GO_ONLINE
}
