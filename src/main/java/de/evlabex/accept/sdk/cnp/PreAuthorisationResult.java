package de.evlabex.accept.sdk.cnp;

import de.evlabex.accept.sdk.model.Payment;

/**
 * The backend's answer to an online authorisation, for the terminal: the outcome, the payment,
 * the issuer's EMV data (authentication data of tag 91, response code of tag 8A, scripts of tags
 * 71 and 72).
 */
public class PreAuthorisationResult {

    private PreAuthResultCodeType preAuthResultCode;
    private Payment payment;
    private String emvData, issuerAuthenticationData, issuerResponseCode, issuerScript;

    public PreAuthorisationResult(PreAuthResultCodeType preAuthResultCode) {
        this.preAuthResultCode = preAuthResultCode;
    }

    public PreAuthResultCodeType getPreAuthResultCode() {
        return preAuthResultCode;
    }

    public void setPreAuthResultCode(PreAuthResultCodeType preAuthResultCode) {
        this.preAuthResultCode = preAuthResultCode;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public String getEmvData() {
        return emvData;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }

    /** @return the upper-case hex of tag 91, or null */
    public String getIssuerAuthenticationData() {
        return issuerAuthenticationData;
    }

    public void setIssuerAuthenticationData(String issuerAuthenticationData) {
        this.issuerAuthenticationData = issuerAuthenticationData;
    }

    /** @return the two characters of tag 8A, e.g. "00" */
    public String getIssuerResponseCode() {
        return issuerResponseCode;
    }

    public void setIssuerResponseCode(String issuerResponseCode) {
        this.issuerResponseCode = issuerResponseCode;
    }

    /** @return tag, two-digit hex length and hex value of the script (71 or 72), or null */
    public String getIssuerScript() {
        return issuerScript;
    }

    public void setIssuerScript(String issuerScript) {
        this.issuerScript = issuerScript;
    }
}
