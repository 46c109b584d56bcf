package de.evlabex.accept.sdk.backend;

import java.util.HashMap;
import java.util.Map;

/**
 * The terminal's EMV level-2 parameters: terminal and merchant data, and per AID (or "default")
 * the terminal and merchant ids and the application parameters.
 */
public class AcceptTerminalConfiguration {
    public String emvTerminalType, terminalCountryCode, terminalCapabilities, terminalAdditionalCapabilities;
    public String currencyCode, merchantCategoryCode, merchantName, transactionCategoryCode;
    public boolean useGermanCountryCodeBeforeUnification;
    public HashMap<String, String> applicationMid = new HashMap<>(), applicationTid = new HashMap<>();
    public Map<String, AcceptTerminalAidConfiguration> aidConfigurations = new HashMap<>();
}
