package de.evlabex.accept.extension.thyron.hardware;

/**
 * Hears the link's state changes.
 */
public interface TransportStateListener {
    void onStateChanged(DeviceHwState state);
}
