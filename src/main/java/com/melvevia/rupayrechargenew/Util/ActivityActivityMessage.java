package com.melvevia.rupayrechargenew.Util;

/**
 * An EventBus message to activities: a tag in message, its value in from.
 */
public class ActivityActivityMessage {

    private final String message;
    private final String from;

    public ActivityActivityMessage(String message, String from) {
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
