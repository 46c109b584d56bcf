package de.evlabex.accept.sdk.extensions;

/**
 * A card reader an extension drives; the firmware check runs only for one.
 */
public interface Device {
}
