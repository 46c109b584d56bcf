package de.evlabex.accept.sdk.util.emv;

import java.util.Locale;

/**
 * Hex text and bytes.
 */
public class EmvUtils {

    /** @return the byte as two upper-case hex digits */
    public static String byte2Hex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** @return the bytes as lower-case hex */
    public static String hexFromBytes(byte[] bytes) {
        return byteArrayToHexString(bytes).toLowerCase(Locale.US);
    }

    /** @return the bytes as upper-case hex */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            hex.append(byte2Hex(b));
        return hex.toString();
    }

    /** @param hex an even number of hex digits, either case */
    public static byte[] fromHexString(String hex) {
        if (hex.length() % 2 != 0)
            throw new IllegalArgumentException("odd number of hex digits: " + hex);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16), low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
                throw new IllegalArgumentException("not hex: " + hex);
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }
}
