package de.evlabex.accept.sdk.cnp.observer;

/**
 * Hears a card terminal: its adapter and events, the connection, and the payment process.
 */
public interface CNPListener {

    void onAdapterEvent(AdapterEvent event);

    void onTerminalEvent(TerminalEvent event);

    void onConnectionStarted();

    void onConnectionEstablished(boolean restartRequired);

    void onProcessStarted();

    void onProcessUpdate(ProcessState state);

    void onProcessFinished(ProcessResult result, Exception errorException);
}
