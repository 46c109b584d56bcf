/*
 * Holds one terminal's identity and capability values as plain mutable fields with getters and
 * setters; no value is checked, derived or shared.
 */
package de.evlabex.accept.extension.thyron;

/**
 * Thyron device model.
 */
public class ThyronTerminal {

    /**
     * Stays -1 until set; the preferences class turns this number into text to build per-terminal
     * keys and device IDs, so an unset terminal would be stored under "-1".
     */
    private long serialNo = -1;
    private long countryCode = -1;
    private long terminalType = -1;
    /**
     * The string fields stay null until their setters are called.
     */
    private String capabilities = null;
    private String additionalCapabilities = null;
    private String firmwareVersion = null;

    public void setSerialNo(long serialNo) {
        this.serialNo = serialNo;
    }

    public long getSerialNo() {
        return serialNo;
    }

    public long getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(long countryCode) {
        this.countryCode = countryCode;
    }

    public long getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(long terminalType) {
        this.terminalType = terminalType;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getAdditionalCapabilities() {
        return additionalCapabilities;
    }

    public void setAdditionalCapabilities(String additionalCapabilities) {
        this.additionalCapabilities = additionalCapabilities;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
