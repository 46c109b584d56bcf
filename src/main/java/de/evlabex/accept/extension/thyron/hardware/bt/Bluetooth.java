package de.evlabex.accept.extension.thyron.hardware.bt;

/**
 * The Bluetooth transport to the terminal.
 */
public class Bluetooth {

    /**
     * @return the bytes for a log: printable ASCII as it is, every other byte as {@code <XX>}
     */
    public static String printBytes(byte[] bytes) {
        if (bytes == null)
            return "null";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (b >= 0x20 && b < 0x7F)
                sb.append((char) b);
            else
                sb.append(String.format("<%02X>", b & 0xFF));
        }
        return sb.toString();
    }
}
