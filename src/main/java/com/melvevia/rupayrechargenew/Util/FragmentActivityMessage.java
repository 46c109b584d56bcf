package com.melvevia.rupayrechargenew.Util;

/**
 * An EventBus message to fragments: the sender in from, the content in message.
 */
public class FragmentActivityMessage {

    private final String message;
    private final String from;

    public FragmentActivityMessage(String message, String from) {
        this.message = message;
        this.from = from;
    }

    public String getMessage() {
        return message;
    }

    public String getFrom() {
        return from;
    }
}
