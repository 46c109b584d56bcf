package de.evlabex.accept.sdk.cnp;

import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;

/**
 * Starts a card payment on a terminal controller for the SDK (the controller's own start is
 * protected).
 */
public final class TerminalTransactions {

    private TerminalTransactions() {
    }

    public static void start(CNPController<?> controller, CardEntryType allow, boolean promptGratuity,
                             AcceptTerminalConfiguration config) throws IllegalArgumentException {
        controller.startTransaction(allow, promptGratuity, config);
    }
}
