/*
 * Splits an encrypted swiper frame, read as a hex string, into its parts. A fixed 10-byte header
 * gives the data length and the three track lengths. It also has one byte marking which masked
 * tracks follow and a flags byte marking which encrypted tracks and a KSN are present. The masked
 * tracks after the header go into the masked string, and the encrypted tracks follow, each padded
 * to a multiple of 8 bytes. The KSN is cut from the frame's tail, while the card number and holder
 * name come from regexes over the ASCII form of the whole frame.
 */
package de.evlabex.accept.sdk.swiper;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.model.POSEntryMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Supporting class to deal with card / payment data received from swiper.
 *
 */
public class EncryptedCard extends Card {

    int dataLength;
    int flags;
    private boolean isEft = false;
    public EncryptedCard(byte[] rawData, boolean isEft) {
        setRawData(rawData);

        this.isEft = isEft;

        final String hex = getHexStringFromBytes(rawData);

        setPOSEntryMode(POSEntryMode
                .usingMode(POSEntryMode.Mode.MAGNETIC_STRIPE_NO_UNALTERED_CONTENT)
                .withPINEntryMode(POSEntryMode.PINEntry.NOT_CAPABLE));

        // Little-endian 16-bit length from bytes 1 and 2, e.g. hex "0A01" gives 10 + 1*256 = 266.
        dataLength =
                htoi(hex.substring(2, 4)) +
                htoi(hex.substring(4, 6)) * 256;

        if (dataLength <= 0) {
            setError("Data length is invalid: " + dataLength);
            return;
        }

        // The cursor counts hex characters; 20 characters skip the 10-byte header.
        int cur = 20;

        // The masked string keeps the header in front of the masked track bytes.
        String maskedString = hex.substring(0, cur).toUpperCase();

        final int track1Length = htoi(hex.substring(10, 12));
        final int track2Length = htoi(hex.substring(12, 14));
        final int track3Length = htoi(hex.substring(14, 16));
        final int tracksLength = htoi(hex.substring(16, 18));

        // These presence bits come from the tracks byte and decide the masked sections; the same
        // masks tested against the flags byte below decide the encrypted sections.
        boolean isTrack1Available = (tracksLength & T1CRYPTO) > 0;
        boolean isTrack2Available = (tracksLength & T2CRYPTO) > 0;
        boolean isTrack3Available = (tracksLength & T3CRYPTO) > 0;

        flags = htoi(hex.substring(18, 20));

        final boolean hasKSN = hasFlag(KSN);
        final boolean hasTrack3 = hasFlag(T3CRYPTO);
        final boolean hasTrack2 = hasFlag(T2CRYPTO);
        final boolean hasTrack1 = hasFlag(T1CRYPTO);

        if (isTrack1Available) {
            maskedString += hex.substring(cur, cur + track1Length * 2).toUpperCase();
            cur += track1Length * 2;
        }

        if (isTrack2Available) {
            maskedString += hex.substring(cur, cur + track2Length * 2).toUpperCase();
            cur += track2Length * 2;
        }

        if (isTrack3Available) {
            maskedString += hex.substring(cur, cur + track3Length * 2).toUpperCase();
            cur += track3Length * 2;
        }

        setMaskedString(maskedString);

        if (hasTrack1) {
            // Encrypted sections are padded to whole 8-byte blocks, so a 37-byte track takes 40
            // bytes, which is 80 hex characters.
            setTrack1(hex.substring(cur, cur + upToEight(track1Length) * 2).toUpperCase());
            cur += upToEight(track1Length) * 2;
        }

        if (hasTrack2) {
            setTrack2(hex.substring(cur, cur + upToEight(track2Length) * 2).toUpperCase());
            cur += upToEight(track2Length) * 2;
        }

        if (hasTrack3) {
            setTrack3(hex.substring(cur, cur + upToEight(track3Length) * 2).toUpperCase());
            cur += upToEight(track2Length) * 2 ;
        }

        String tracksString = hexToAscii(hex);
        String cardNumber = "";
        Matcher matcher = Pattern.compile(AcceptSDK.getCcNumbeRegex()).matcher(tracksString);

        // The credit card pattern is tried first, then the EFT pattern; if neither matches, the
        // number stays empty.
        if (matcher.find()) {
            cardNumber = matcher.group(1);
        } else {
            matcher = Pattern.compile(AcceptSDK.getEftNumbeRegex()).matcher(tracksString);
            if (matcher.find()) {
                cardNumber = matcher.group(1);
            } else {
                cardNumber = "";
            }
        }
        // find cardholder name
        matcher = Pattern.compile(AcceptSDK.getHolderNameRegex()).matcher(tracksString);
        if (matcher.find()) {
            setCardHolderName(matcher.group(1));
        }

        setCardNumber(cardNumber);

        if (hasKSN) {
            // The KSN is the 10 bytes (20 hex characters) that end 3 bytes before the end of the
            // frame.
            setKSN(hex.substring(hex.length()- 26, hex.length() - 6).toUpperCase());
        } else {
            setError("Encrypted card is missing KSN");
        }

    }

    @Override
    public boolean isEft() {
        return isEft;
    }

    private int htoi(final String toParse) {
        return Integer.parseInt(toParse, 16);
    }

    private boolean hasFlag(int maskedFlag) {
        return (maskedFlag & flags) > 0;
    }

    /**
     * Rounds up to a multiple of 8: 8 stays 8, 9 becomes 16, 0 stays 0.
     */
    private int upToEight(int input) {
        return (input % 8 == 0) ? input : (input / 8) * 8 + 8;
    }

    @Override
    protected String getExtraString() {
        return
                "Extras:\n" +
                        " > data length: " + dataLength +
                        "\n";
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public boolean isOnlineTransaction() {
        return false;
    }

    /**
     * Bit masks shared by the tracks byte and the flags byte.
     */
    private final static int T1CRYPTO = 0b00000001;
    private final static int T2CRYPTO = 0b00000010;
    private final static int T3CRYPTO = 0b00000100;

    private final static int KSN      = 0b10000000;

}
