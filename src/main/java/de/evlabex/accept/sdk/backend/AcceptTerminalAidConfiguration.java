package de.evlabex.accept.sdk.backend;

/**
 * The EMV parameters of one card application (AID) for the terminal.
 */
public class AcceptTerminalAidConfiguration {
    public String emvTacDefault, emvTacDenial, emvTacOnline;
    public String emvApplicationVersionNumber;
    public String emvFloorLimit, emvThresholdValue;
    public String emvMaxTargetPercentage, emvTargetPercentage;
    public String acquirerIdentifier;
    public String emvTransactionType, emvForceOnline;
}
