package de.evlabex.accept.sdk.util.emv;

/**
 * How an EMV tag's value is written: binary, a data object list, text, mixed text, or numeric
 * (BCD).
 */
public enum TagValueType {
    BINARY, DOL, TEXT, MIXED, NUMERIC
}
