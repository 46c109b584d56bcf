package de.evlabex.accept.sdk.cnp;

/**
 * How the terminal may read the card: chip (ICC), magnetic stripe (SWIPE), contactless, or any of
 * them.
 */
public enum CardEntryType {
    ICC, SWIPE, CONTACTLESS, ANY
}
