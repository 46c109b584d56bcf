/*
 * Mutable holder for terminal and merchant settings, with one getter and one setter per field and
 * no validation. A value of -1 in a numeric field, or null in a text field, marks a value that has
 * not been set.
 */
package de.evlabex.accept.extension.thyron.model;

public class Level2Data {
    private String   terminalSerial=null;
    /**
     * Each long field starts at -1 and each String field at null. Callers can test for these
     * values to tell an unset field from a set one, and setting -1 or null makes a field read as
     * unset again.
     */
    private  long    terminalType=-1;
    private  long    terminalCountryCode=-1;
    /**
     * Capability values are kept as text, while codes such as country, currency and merchant
     * category are numbers. No conversion between the two forms is done here.
     */
    private  String  terminalCapabilities=null;
    private  String  additionalCapabilities=null;
    private  long    currencyCode=-1;
    private  long currencyExponent=-1;
    private  long merchantCategoryCode=-1;
    private  String  merchantNameLocation=null;
    private  String  transCategoryCode=null;
    /**
     * Three separate timeout values. The class attaches no unit or order to them.
     */
    private  long timeout1=-1;
    private  long timeout2=-1;
    private  long timeout3=-1;
    private  long operatorPIN=-1;
    private  String merchantLanguageCode=null;

    public String getTerminalSerial() {
        return terminalSerial;
    }

    public void setTerminalSerial(String terminalSerial) {
        this.terminalSerial = terminalSerial;
    }

    public long getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(long terminalType) {
        this.terminalType = terminalType;
    }

    public long getTerminalCountryCode() {
        return terminalCountryCode;
    }

    public void setTerminalCountryCode(long terminalCountryCode) {
        this.terminalCountryCode = terminalCountryCode;
    }

    public String getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public void setTerminalCapabilities(String terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
    }

    public String getAdditionalCapabilities() {
        return additionalCapabilities;
    }

    public void setAdditionalCapabilities(String additionalCapabilities) {
        this.additionalCapabilities = additionalCapabilities;
    }

    public long getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(long currencyCode) {
        this.currencyCode = currencyCode;
    }

    public long getCurrencyExponent() {
        return currencyExponent;
    }

    public void setCurrencyExponent(long currencyExponent) {
        this.currencyExponent = currencyExponent;
    }

    public long getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public void setMerchantCategoryCode(long merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    public String getMerchantNameLocation() {
        return merchantNameLocation;
    }

    public void setMerchantNameLocation(String merchantNameLocation) {
        this.merchantNameLocation = merchantNameLocation;
    }

    public String getTransCategoryCode() {
        return transCategoryCode;
    }

    public void setTransCategoryCode(String transCategoryCode) {
        this.transCategoryCode = transCategoryCode;
    }

    public long getTimeout1() {
        return timeout1;
    }

    public void setTimeout1(long timeout1) {
        this.timeout1 = timeout1;
    }

    public long getTimeout2() {
        return timeout2;
    }

    public void setTimeout2(long timeout2) {
        this.timeout2 = timeout2;
    }

    public long getTimeout3() {
        return timeout3;
    }

    public void setTimeout3(long timeout3) {
        this.timeout3 = timeout3;
    }

    public long getOperatorPIN() {
        return operatorPIN;
    }

    /**
     * Stores any value as given, with no length or range check, as every setter here does.
     */
    public void setOperatorPIN(long operatorPIN) {
        this.operatorPIN = operatorPIN;
    }

    public String getMerchantLanguageCode() {
        return merchantLanguageCode;
    }

    /**
     * Stores the reference as passed, including null, which reads as unset.
     */
    public void setMerchantLanguageCode(String merchantLanguageCode) {
        this.merchantLanguageCode = merchantLanguageCode;
    }
}
