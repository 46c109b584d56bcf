package de.evlabex.accept.sdk.util.emv;

/**
 * An EMV tag: its bytes, its id (their lower-case hex, e.g. "9f02"), the type of its value and
 * its name.
 */
public class EmvTag {

    private final byte[] tagBytes;
    private final TagValueType valueType;
    private final String name;

    public EmvTag(String id, TagValueType valueType, String name) {
        this(EmvUtils.fromHexString(id), valueType, name);
    }

    public EmvTag(byte[] tagBytes, TagValueType valueType, String name) {
        this.tagBytes = tagBytes;
        this.valueType = valueType;
        this.name = name;
    }

    public String getId() {
        return EmvUtils.hexFromBytes(tagBytes);
    }

    public byte[] getTagBytes() {
        return tagBytes.clone();
    }

    public TagValueType getValueType() {
        return valueType;
    }

    @Override
    public String toString() {
        return getId() + " " + name;
    }
}
