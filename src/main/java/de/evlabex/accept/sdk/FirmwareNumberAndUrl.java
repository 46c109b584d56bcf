package de.evlabex.accept.sdk;

/**
 * A terminal firmware version and where to download it.
 */
public class FirmwareNumberAndUrl {

    private final String fwNumber;
    private final String fwUrl;

    public FirmwareNumberAndUrl(String fwNumber, String fwUrl) {
        this.fwNumber = fwNumber;
        this.fwUrl = fwUrl;
    }

    public String getFwNumber() {
        return fwNumber;
    }

    public String getFwUrl() {
        return fwUrl;
    }
}
