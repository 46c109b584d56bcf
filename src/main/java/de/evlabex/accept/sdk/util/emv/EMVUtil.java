package de.evlabex.accept.sdk.util.emv;

import java.io.ByteArrayInputStream;

/**
 * Reading and writing BER-TLV.
 */
public class EMVUtil {

    /**
     * Reads the next data object. A tag EMVTags does not know is read as a binary one.
     *
     * @throws IllegalArgumentException where the stream ends inside the object
     */
    public static BERTLV getNextTLV(ByteArrayInputStream stream) {
        int first = next(stream);
        byte[] tagBytes;
        if ((first & 0x1F) == 0x1F) {
            java.io.ByteArrayOutputStream tag = new java.io.ByteArrayOutputStream();
            tag.write(first);
            int b;
            do {
                b = next(stream);
                tag.write(b);
            } while ((b & 0x80) != 0);
            tagBytes = tag.toByteArray();
        } else {
            tagBytes = new byte[]{(byte) first};
        }
        EmvTag tag = EMVTags.find(tagBytes);
        if (tag == null)
            tag = new EmvTag(tagBytes, TagValueType.BINARY, "Unknown");
        int length = next(stream);
        if ((length & 0x80) != 0) {
            int count = length & 0x7F;
            length = 0;
            for (int i = 0; i < count; i++)
                length = length << 8 | next(stream);
        }
        byte[] value = new byte[length];
        if (stream.read(value, 0, length) != length && length > 0)
            throw new IllegalArgumentException("data object " + tag.getId() + " is cut short");
        return new BERTLV(tag, length, encodeTagLength(length), value);
    }

    private static int next(ByteArrayInputStream stream) {
        int b = stream.read();
        if (b < 0)
            throw new IllegalArgumentException("BER-TLV data ends too early");
        return b;
    }

    /** @return the length in BER form: one byte below 128, else 0x81 or 0x82 and the bytes */
    public static byte[] encodeTagLength(int length) {
        if (length < 0x80)
            return new byte[]{(byte) length};
        if (length <= 0xFF)
            return new byte[]{(byte) 0x81, (byte) length};
        return new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length};
    }
}
