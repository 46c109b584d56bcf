package de.evlabex.accept.sdk.cnp.observer;

/**
 * Something the terminal reports outside a payment, with its text.
 */
public class TerminalEvent {

    private final int code;
    private final String message;

    public TerminalEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
