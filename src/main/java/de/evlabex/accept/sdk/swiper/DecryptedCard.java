/*
 * Turns plaintext swiper bytes into card fields. The bytes are read as a string, and regexes pull
 * out the card number, track 2, track 1 and the cardholder name. The entry mode is set to
 * unaltered magnetic stripe without PIN entry. For EFT cards the number also yields an account
 * number and is trimmed by cardNumberWithoutControllDigits before it is stored.
 */
package de.evlabex.accept.sdk.swiper;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.model.POSEntryMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Supporting class to deal with card / payment data received from swiper.
 */
public class DecryptedCard extends Card {
    private boolean isEft;

    protected DecryptedCard(byte[] rawData, boolean isEft) {
        setRawData(rawData);
        this.isEft = isEft;
        // Decodes with the platform default charset; the track sentinels searched below are ASCII
        // characters.
        String trackAsString = new String(rawData);

        String cardNumber = "";
        // The card number is the run of digits and '*' between ';' and the first '=', so masked
        // digits are kept.
        Matcher matcher = Pattern.compile(";([0-9\\**]*)=").matcher(trackAsString);
        if( matcher.find() ) cardNumber = matcher.group(1);

        setPOSEntryMode(POSEntryMode
                .usingMode(POSEntryMode.Mode.MAGNETIC_STRIPE_PRESENT_UNALTERED_CONTENT)
                .withPINEntryMode(POSEntryMode.PINEntry.NOT_CAPABLE));

        // track2
        matcher = Pattern.compile(";([0-9\\=]*)\\?").matcher(trackAsString);
        if (matcher.find()) setTrack2(matcher.group(1));

        // track1: '%' .....and many other special characters ..... '?'
        matcher = Pattern.compile("%([0-9A-Za-z\\/\\- \\.\\\\\\=\\^]*)\\?").matcher(trackAsString);
        if (matcher.find()) setTrack1(matcher.group(1));

        // find cardholder name
        matcher = Pattern.compile(AcceptSDK.getHolderNameRegex()).matcher(trackAsString);
        if (matcher.find()) setCardHolderName(matcher.group(1));

        if (cardNumber != null && cardNumber.length()>0) {
            if(this.isEft){
                setEftCardNumber(cardNumber);
                // Takes the ten characters just before the last one, e.g. for a 19-character
                // number the characters at indexes 8 to 17; the number needs at least 11
                // characters.
                String accountNumber = cardNumber.substring(cardNumber.length() - 11,cardNumber.length() - 1);
                setAccountNumber(accountNumber);
                cardNumber = cardNumberWithoutControllDigits(cardNumber);
                setEftCardNumber(cardNumber);
                L.e(this,"eft card number: " + cardNumber);
            }
            setCardNumber(cardNumber + "");
        } else {
            setError("Couldn't find card number");
        }
    }

    @Override
    public boolean isEft() {
        return isEft;
    }

    /**
     * Drops the last character as the check digit and strips trailing zeros. It then appends zeros
     * one at a time until luhnTest accepts the number plus check digit, or until the length before
     * stripping is reached. Example: "123450007" becomes "12345000", then "12345", and "123457",
     * "1234507" and "12345007" are tried in turn.
     */
    public static String cardNumberWithoutControllDigits(String cardNumber){
        final String controllDigit = cardNumber.substring(cardNumber.length()-1,cardNumber.length());
        cardNumber = cardNumber.substring(0,cardNumber.length()-1);
        String oryginalCardNumber=cardNumber;
        int i = cardNumber.lastIndexOf("0");
        while (i == cardNumber.length()-1){
            cardNumber = cardNumber.substring(0,cardNumber.length()-1);
            i = cardNumber.lastIndexOf("0");
        }
        while (cardNumber.length()<oryginalCardNumber.length() && !(luhnTest(cardNumber+controllDigit))){
            cardNumber = cardNumber + "0";
        }
        return cardNumber;
    }

    @Override
    protected String getExtraString() {
        return "";
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public boolean isOnlineTransaction() {
        return false;
    }

}
