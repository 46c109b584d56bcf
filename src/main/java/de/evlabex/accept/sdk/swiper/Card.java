package de.evlabex.accept.sdk.swiper;

import de.evlabex.accept.sdk.model.POSEntryMode;
import de.evlabex.accept.sdk.util.emv.EmvUtils;

import java.util.Locale;

/**
 * A card as a reader gave it: its tracks and numbers, how it was read, its EMV data and PIN block,
 * and the encryption of its data. Swipers make DecryptedCard and EncryptedCard, the terminal
 * CNPCard.
 */
public abstract class Card {

    /** The card data sent to the backend: its encoding, format and value. */
    public static class Data {
        public String dataEncoding, dataFormat, dataValue;

        public Data(String dataEncoding, String dataFormat, String dataValue) {
            this.dataEncoding = dataEncoding;
            this.dataFormat = dataFormat;
            this.dataValue = dataValue;
        }
    }

    private byte[] rawData;
    private String error;
    private String track1, track2, track3;
    // a card read in the clear has no key serial number nor encryption context: sent empty
    private String ksn = "", maskedString;
    private String cardNumber, eftCardNumber, accountNumber, cardHolderName;
    private POSEntryMode posEntryMode;
    private boolean isMaestroCard, isMastercard;
    private String terminalID, merchantID, terminalVerificationResult, applicationID, applicationLabel;
    private String transactionStatusInfo, transactionCertificate, pinInputCapability, issuerResponseCode;
    private String authorizationNumber;
    private String emvIccData, transactionType;
    private String encryptionContextAlgorithm = "", encryptionContextVersion = "", encryptionContextValue = "";
    private String pinKSN, pinDataEncoding, pinDataFormat, encryptedPIN;
    private Data data;

    protected abstract String getExtraString();

    public abstract boolean isEft();

    public abstract boolean isEncrypted();

    public abstract boolean isOnlineTransaction();

    /** @return the bytes as upper-case hex, two digits each */
    public static String getHexStringFromBytes(byte[] bytes) {
        return EmvUtils.byteArrayToHexString(bytes);
    }

    /** @return whether the number's last digit is its Luhn check digit */
    public static boolean luhnTest(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = Character.digit(number.charAt(i), 10);
            if (digit < 0)
                return false;
            if (twice && (digit *= 2) > 9)
                digit -= 9;
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /** @return the text that the hex (two digits a character) stands for */
    public String hexToAscii(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2)
            text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        return text.toString();
    }

    protected void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public String getError() {
        return error;
    }

    protected void setError(String error) {
        this.error = error;
    }

    protected void setTrack1(String track1) {
        this.track1 = track1;
    }


    protected void setTrack2(String track2) {
        this.track2 = track2;
    }

    protected void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getKSN() {
        return ksn;
    }

    protected void setKSN(String ksn) {
        this.ksn = ksn;
    }

    public String getMaskedString() {
        return maskedString;
    }

    protected void setMaskedString(String maskedString) {
        this.maskedString = maskedString;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    protected void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getEftCardNumber() {
        return eftCardNumber;
    }

    protected void setEftCardNumber(String eftCardNumber) {
        this.eftCardNumber = eftCardNumber;
    }


    protected void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    protected void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    /** @return the holder's first name, the part after "/" in "LAST/FIRST", or null */
    public String getCardHolderFirstName() {
        if (cardHolderName == null || !cardHolderName.contains("/"))
            return null;
        return cardHolderName.substring(cardHolderName.indexOf('/') + 1).trim();
    }

    /** @return the holder's last name, the part before "/" in "LAST/FIRST", else the whole name */
    public String getCardHolderLastName() {
        if (cardHolderName == null)
            return null;
        return cardHolderName.contains("/") ? cardHolderName.substring(0, cardHolderName.indexOf('/')).trim() : cardHolderName.trim();
    }

    /** @return the POS entry mode, e.g. "051", or null */
    public String getPOSEntryMode() {
        return posEntryMode == null ? null : posEntryMode.getEntryMode();
    }

    protected void setPOSEntryMode(POSEntryMode posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public boolean isMaestroCard() {
        return isMaestroCard;
    }

    protected void setIsMaestroCard(boolean isMaestroCard) {
        this.isMaestroCard = isMaestroCard;
    }

    public boolean isMastercard() {
        return isMastercard;
    }

    protected void setIsMastercard(boolean isMastercard) {
        this.isMastercard = isMastercard;
    }

    /** @return whether the number is an American Express one (34 or 37) */
    public boolean isAmex() {
        return cardNumber != null && (cardNumber.startsWith("34") || cardNumber.startsWith("37"));
    }

    public String getTerminalID() {
        return terminalID;
    }

    protected void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public String getMerchantID() {
        return merchantID;
    }

    protected void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getTerminalVerificationResult() {
        return terminalVerificationResult;
    }

    protected void setTerminalVerificationResult(String terminalVerificationResult) {
        this.terminalVerificationResult = terminalVerificationResult;
    }

    public String getApplicationID() {
        return applicationID;
    }

    protected void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    protected void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getTransactionStatusInfo() {
        return transactionStatusInfo;
    }

    protected void setTransactionStatusInfo(String transactionStatusInfo) {
        this.transactionStatusInfo = transactionStatusInfo;
    }

    public String getTransactionCertificate() {
        return transactionCertificate;
    }

    protected void setTransactionCertificate(String transactionCertificate) {
        this.transactionCertificate = transactionCertificate;
    }

    public String getPinInputCapability() {
        return pinInputCapability;
    }

    protected void setPinInputCapability(String pinInputCapability) {
        this.pinInputCapability = pinInputCapability;
    }


    protected void setIssuerResponseCode(String issuerResponseCode) {
        this.issuerResponseCode = issuerResponseCode;
    }


    public void setAuthorozationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public boolean hasEMVIccData() {
        return emvIccData != null && !emvIccData.isEmpty();
    }

    public String getEMVIccData() {
        return emvIccData;
    }

    public void setEMVIccData(String emvIccData) {
        this.emvIccData = emvIccData;
    }

    public boolean hasTransactionType() {
        return transactionType != null;
    }

    /** @return the EMV transaction type (tag 9C), or null */
    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getEncryptionContextAlgorithm() {
        return encryptionContextAlgorithm;
    }

    public String getEncryptionContextVersion() {
        return encryptionContextVersion;
    }

    public String getEncryptionContextValue() {
        return encryptionContextValue;
    }

    /** Sets how the card data and PIN are encrypted: algorithm, its version and the key's value. */
    public void setEncryptionContext(String algorithm, String version, String value) {
        encryptionContextAlgorithm = algorithm;
        encryptionContextVersion = version;
        encryptionContextValue = value;
    }

    public boolean hasPIN() {
        return encryptedPIN != null && !encryptedPIN.isEmpty();
    }

    public String getPINKSN() {
        return pinKSN;
    }

    public String getPinDataEncoding() {
        return pinDataEncoding;
    }

    public String getPinDataFormat() {
        return pinDataFormat;
    }

    public String getEncryptedPIN() {
        return encryptedPIN;
    }

    /** Sets the PIN block: its key serial number, encoding, format and the encrypted block. */
    public void setPIN(String pinKSN, String encoding, String format, String encryptedPIN) {
        this.pinKSN = pinKSN;
        pinDataEncoding = encoding;
        pinDataFormat = format;
        this.encryptedPIN = encryptedPIN;
    }

    /** @return the data set for the card, else its raw data (or track 2) as hex */
    public Data getData() {
        if (data != null)
            return data;
        String value = rawData != null ? getHexStringFromBytes(rawData) : track2;
        return new Data("hex", "track2", value == null ? "" : value.toUpperCase(Locale.US));
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + maskedString + "\n" + getExtraString();
    }
}
