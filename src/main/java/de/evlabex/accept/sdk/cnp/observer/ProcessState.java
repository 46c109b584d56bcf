package de.evlabex.accept.sdk.cnp.observer;

/**
 * A step of the payment process the terminal reports (its status code, e.g. "A0") and its text.
 */
public class ProcessState {

    private final String code;
    private final String description;

    public ProcessState(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
