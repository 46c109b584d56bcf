/*
 * Joins the messages of a throwable and its causes with " > ", stopping at the first null message.
 */
package de.evlabex.accept.sdk.util;

/**
 * Walks the exception chain to collect messages
 */

public class ExceptionsChainExpander {

    public final static String expandMessages(Throwable t) {
        if (t == null) {
            return "";
        }
        if (t.getMessage() == null) {
            return "";
        }
        return t.getMessage() + " > " + expandMessages(t.getCause());
    }
}
