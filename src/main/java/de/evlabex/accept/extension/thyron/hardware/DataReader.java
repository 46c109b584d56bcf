package de.evlabex.accept.extension.thyron.hardware;

/**
 * Receives the bytes that a transport reads from the terminal.
 */
public interface DataReader {

    void onDataRead(byte[] data);
}
