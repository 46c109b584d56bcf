package de.evlabex.accept.sdk.extensions;

/**
 * An event the SDK sends to its extensions: 0 the login is done, 1 disconnect and destroy the
 * terminal.
 */
public class ExtensionEvent {

    private final int code;

    private ExtensionEvent(int code) {
        this.code = code;
    }

    public static ExtensionEvent withCode(int code) {
        return new ExtensionEvent(code);
    }

    public int getCode() {
        return code;
    }
}
