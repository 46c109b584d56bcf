package de.evlabex.accept.sdk.cnp.observer;

/**
 * A change of the terminal's adapter (Bluetooth or USB), with the action the app took on it
 * (0 none yet, 1 handled).
 */
public class AdapterEvent {

    private final int code;
    private int actionCode;

    public AdapterEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }
}
