package de.evlabex.accept.extension;

/**
 * Helper class to avoid duplication when used as request params
 */
public class SpireExtensionRequests {
    /**
     * Shared by the login step, its cancel and getRequestByName, so all three refer to the same
     * request.
     */
    public static final String CONFIG_UPDATE = "THYRONEXTENSION_CONFIG_UPDATE";
}
