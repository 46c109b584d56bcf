/*
 * Card variant that fills Card's fields from terminal data and rebuilds a masked track.
 * setTruncatedT2 extracts the card number from track 2 and masks everything but its first six and
 * last four digits. getMaskedString then hex-encodes either that stored masked track or a
 * track-like string built from the number and holder name, behind a fixed prefix. The card always
 * reports itself as encrypted and never as EFT, and its online status comes only from setIsOnline.
 */
package de.evlabex.accept.sdk.swiper;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.model.POSEntryMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CNPCard extends Card {

    private boolean swipe = false;

    private String transactionSequenceNumber;
    
    private boolean isOnline = false;

    public String getTransactionSequenceNumber() {
        return transactionSequenceNumber;
    }

    public void setTransactionSequenceNumber(String transactionSequenceNumber) {
        this.transactionSequenceNumber = transactionSequenceNumber;
    }

    @Override
    protected String getExtraString() {
        return "CNPCard;\n" + "hasPIN:" + hasPIN() + ";\n" + "hasEMVDATA:" + hasEMVIccData() + ";\n" + "emv:"
                + getEMVIccData() + "\n";
    }

    @Override
    public void setIsMaestroCard(boolean isMaestroCard) {
        super.setIsMaestroCard(isMaestroCard);
    }

    @Override
    public void setIsMastercard(boolean isMastercard) {
        super.setIsMastercard(isMastercard);
    }

    public void setKSNString(String ksn) {
        super.setKSN(ksn);
    }

    @Override
    public void setPOSEntryMode(POSEntryMode posEntryMode) {
        super.setPOSEntryMode(posEntryMode);
    }

    /**
     * Swipe data has a ";" before the digits, while other sources start with the digits. If
     * neither pattern matches, the first group of AcceptSDK's EFT regex supplies the number, and
     * if that also fails the number stays empty.
     */
    public void setTruncatedT2(String t2, boolean swipe) {
        this.swipe = swipe;

        String cardNumber = "";
        setMaskedString(t2);

        Matcher m;
        if (swipe) {
            Pattern pattern = Pattern.compile("^;([0-9]+)");
            m = pattern.matcher(t2);
        } else {
            Pattern pattern = Pattern.compile("^([0-9]+)");
            m = pattern.matcher(t2);
        }

        if (m.find()) {
            cardNumber = m.group(1);
        } else {
            // EFT numbers
            Pattern pattern = Pattern.compile(AcceptSDK.getEftNumbeRegex());
            m = pattern.matcher(t2);

            if (m.find()) {
                cardNumber = m.group(1);
            }
        }

        // Numbers longer than nine digits keep their first six and last four digits and have the
        // rest masked. For example, "1234567890123456" has 16 - 10 = 6 asterisks and becomes
        // "123456******3456". Shorter numbers stay unmasked.
        if (cardNumber.length() > 9) {
            String mask = "********************************************".substring(0, cardNumber.length() - 10);
            String last4 = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
            String first6 = cardNumber.substring(0, 6);
            String toDisplay = first6 + mask + last4;
            // Every occurrence of the number in the track string is replaced, and from here on the
            // stored card number is the masked one.
            setMaskedString(t2.replace(cardNumber, toDisplay));
            cardNumber = toDisplay;
        }
        L.v(this, "Masked t2: " + super.getMaskedString());
        L.v("ASD", "CARD NUMBER: " + cardNumber);
        setCardNumber(cardNumber);

    }

    public void setT2(String t2) {
        setTrack2(t2);
    }

    public void setCardholderName(String cardholderName) {
        setCardHolderName(cardholderName);
    }

    @Override
    public String getMaskedString() {
        // Swipes return the stored masked track, hex-encoded. Other entry modes get a track-like
        // string assembled from the masked number and the holder name.
        if (swipe) {
            return "022801801F4F2800039B" + Card.getHexStringFromBytes(super.getMaskedString().getBytes());
        } else {
            String cardNumberasdasdasd = getCardNumber();
            // The holder defaults to the full name in upper case. When both name parts are
            // non-empty it becomes "FIRST/LAST" with spaces removed, so "Ann Lee" and "Smith" give
            // "ANNLEE/SMITH".
            String nhol = getCardHolderName().toUpperCase();

            if (getCardHolderFirstName() != null && getCardHolderFirstName().length() > 0
                    && getCardHolderLastName() != null && getCardHolderLastName().length() > 0) {
                nhol = getCardHolderFirstName().toUpperCase() + "/" + getCardHolderLastName().toUpperCase();
                nhol = nhol.replaceAll(" ", "");
                L.d("CARD", "nHolder: " + nhol);
            }

            // Both sections of the template carry the same card number; the rest of the string is
            // fixed.
            String toxbytes = "%*" + cardNumberasdasdasd + "^" + nhol
                    + "^******************F?;" + cardNumberasdasdasd
                    + "=00000000000000000000F?";

            String mystring = getHexStringFromBytes((toxbytes.getBytes()));

            return "022801801F4F2800039B" + mystring;
        }
    }

    public void setAuthorizationNumber(String authorozationNumber) {
        super.setAuthorozationNumber(authorozationNumber);
    }

    @Override
    public void setTerminalID(String terminalID) {
        super.setTerminalID(terminalID);
    }

    @Override
    public void setMerchantID(String merchantID) {
        super.setMerchantID(merchantID);
    }

    @Override
    public void setTerminalVerificationResult(String terminalVerificationResult) {
        super.setTerminalVerificationResult(terminalVerificationResult);
    }

    public boolean isMaestroOrMaster() {
        return isMaestroCard() || isMastercard();
    }

    @Override
    public void setApplicationID(String applicationID) {
        super.setApplicationID(applicationID);
    }

    @Override
    public void setApplicationLabel(String applicationLabel) {
        super.setApplicationLabel(applicationLabel);
    }

    public void setTransactionStatusInformation(String value) {
        super.setTransactionStatusInfo(value);
    }

    @Override
    public void setTransactionCertificate(String transactionCertificate) {
        super.setTransactionCertificate(transactionCertificate);
    }

    @Override
    public void setPinInputCapability(String pinInputCapability) {
        super.setPinInputCapability(pinInputCapability);
    }
    
    /**
     * isOnlineTransaction reads only this flag, which is false until this setter is called.
     */
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    @Override
    public boolean isOnlineTransaction() {
        return isOnline;
    }

    @Override
    public void setIssuerResponseCode(String issuerResponseCode) {
        super.setIssuerResponseCode(issuerResponseCode);
    }

    /**
     * Fixed answers: this card is never EFT and is always treated as encrypted.
     */
    @Override
    public boolean isEft() {
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

}
