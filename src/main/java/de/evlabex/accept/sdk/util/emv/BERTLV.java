package de.evlabex.accept.sdk.util.emv;

/**
 * One BER-TLV data object: the tag, the length of its value (also as encoded) and the value.
 */
public class BERTLV {

    private final EmvTag tag;
    private final int length;
    private final byte[] encodedLength;
    private final byte[] value;

    public BERTLV(EmvTag tag, int length, byte[] encodedLength, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.encodedLength = encodedLength;
        this.value = value;
    }

    public EmvTag getTag() {
        return tag;
    }

    public byte[] getValueBytes() {
        return value;
    }
}
