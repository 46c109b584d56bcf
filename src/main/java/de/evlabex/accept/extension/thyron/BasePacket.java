/*
 * Models a packet as an ordered list of tagged fields that subclasses fill in. Building appends
 * fields in wire order through buildHeader, buildData, buildConditionalData and buildFooter. The
 * typed getters and setValue find fields by scanning that list for a tag. The instance id and SEQ
 * are copied into header fields when the header is built, so id must be set before that step for
 * its value to appear.
 */
package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.extension.thyron.fields.FieldConstant;
import de.evlabex.accept.extension.thyron.fields.LongField;
import de.evlabex.accept.extension.thyron.fields.RawField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BasePacket {

    /**
     * Each constant carries the integer held in the RESPONSE header field. from maps back with a
     * linear scan and returns null for an integer with no constant, e.g. from(7) is null.
     */
    public enum ResponseCode {
        SUCCESS(0),
        PROCESS_FAILURE(1),
        SUPPLEMENTATY_NEEDED(2),
        ABORT(3),
        SUPPLEMENTARY_MAC_GENERATION(4),
        SUPPLEMENTARY_MAC_VERIFICATION(5);

        final int value;

        ResponseCode(int value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }

        public static ResponseCode from(int value) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].value == value) {
                    return values()[i];
                }
            }

            return null;
        }
    }

    /**
     * Starts false and changes only through setSuccess.
     */
    private boolean success = false;

    /**
     * Tags are only keys in the field list, not the bytes written; the framing bytes come from
     * FieldConstant values.
     */
    public static final int TAG_BASE_ETX = 2000;
    public static final int TAG_BASE_STX = 1000;
    public static final int TAG_BASE_FS = 1009; // field separator
    public static final int TAG_BASE_US = 1010;
    public static final int TAG_BASE_ENQ = 1020;

    public static final int TAG_BASE_ID = 1001;
    public static final int TAG_BASE_SEQ = 1002;
    public static final int TAG_BASE_RESPONSE = 1003;

    /**
     * Both start at -1, which is what buildHeader writes into the ID and SEQ fields until they are
     * set.
     */
    protected long id = -1;
    protected long SEQ = -1;

    /**
     * Kept in wire order, and tags may repeat, as with several FS fields. Getters stop at the
     * first match, while setValue updates every match.
     */
    protected ArrayList<Field<?>> fields = new ArrayList<>();

    protected ResponseCode responseCode = ResponseCode.PROCESS_FAILURE;


    protected final boolean hasResponseField;
    protected final PacketType type;
    protected boolean isContactLessOrCashBack = false;
    protected boolean allowPromptingGratuity = false;

    /**
     * Adds no fields, so the header and body appear only once a subclass runs the build steps, as
     * EPOSPacket does through recreate.
     */
    public BasePacket(PacketType packetType, boolean hasResponseField) {
        this.type = packetType;
        this.hasResponseField = hasResponseField;
    }
    public BasePacket(PacketType packetType, boolean hasResponseField,boolean isContactLessOrCashBack, boolean allowPromptingGratuity) {
        this.type = packetType;
        this.hasResponseField = hasResponseField;
        this.isContactLessOrCashBack = isContactLessOrCashBack;
        this.allowPromptingGratuity = allowPromptingGratuity;
    }

    public PacketType getType() {
        return type;
    }

    protected void addField(Field<?> field) {
        fields.add(field);
    }

    public void addFS() {
        addField(new RawField(TAG_BASE_FS, true).setValue(
                FieldConstant.getValue(FieldConstant.FS)
        ));
    }

    public void addUS() {
        addField(new RawField(TAG_BASE_US, true).setValue(
                FieldConstant.getValue(FieldConstant.US)
        ));
    }

    /**
     * ENQ is added only when hasEnq is true. The RESPONSE field is added with no value, so it
     * holds null until setResponseCode or setValue fills it.
     */
    protected void buildHeader() {
        if (hasEnq())
            addField(new RawField(TAG_BASE_ENQ, false).setValue(FieldConstant.getValue(FieldConstant.ENQ)));

        addField(new RawField(TAG_BASE_STX, false).setValue(FieldConstant.getValue(FieldConstant.STX)));

        addField(new LongField(TAG_BASE_ID, 2).setValue( id ));
        addField(new LongField(TAG_BASE_SEQ, 1).setValue( SEQ ));

        if (hasResponseField)
            addField(new LongField(TAG_BASE_RESPONSE, 1));
    }

    protected void buildFooter() {
        addField(new RawField(TAG_BASE_ETX).setValue(FieldConstant.getValue(FieldConstant.ETX)));
    }

    public void buildConditionalData() {
        // by default there is no conditional data
    }

    public abstract void buildData();

    /**
     * Checks the instance SEQ, not the field value. It is valid only when a SEQ field exists and
     * SEQ is 1 through 9, so the initial -1 and also 10 both fail.
     */
    public boolean isSEQValid() {
        if (!hasField(TAG_BASE_SEQ)) return false;
        return SEQ > 0 && SEQ < 10;
    }


    /**
     * Ignored when no SEQ field has been built, so call it after the header exists. The instance
     * copy is kept, so a later rebuild writes the same SEQ again.
     */
    public void setSEQ(int SEQ) {

        if (!hasField(BasePacket.TAG_BASE_SEQ) )
            return;

        this.SEQ = SEQ;
        setValue(TAG_BASE_SEQ, this.SEQ);
    }
    /**
     * Unchecked cast: a value of the wrong type is not rejected here and shows up later as a
     * ClassCastException where it is read as its real type.
     */
    public <T> void setValue(Integer id, T v) {
        for (Field<?> f : fields) {
            if (f.getTag() == id) {
                ((Field<T>) f).setValue(v);
            }
        }
    }

    /**
     * One line per field with its tag label and value, plus any text from
     * getValueDescriptionForTag.
     */
    public String toString() {
        String ret = getClass().getSimpleName();
        for (Field<?> field : fields) {
            ret += "\n [" + getTagStringCode(field.getTag())  + "] " + field.toString() + getValueDescriptionForTag(field.toString(), field.getTag());
        }
        return ret;
    }


    /**
     * Labels only the header and framing tags; any other tag prints as its number, e.g. 1500 gives
     * "1500".
     */
    protected String getTagStringCode(int code) {
        switch(code) {
            case 1000 : return "STX";
            case 1009 : return "FS";
            case 1010 : return "US";
            case 2000 : return "ETX";
            case 1020 : return "ENG";

            case 1001 : return "ID";
            case 1002 : return "SEQ";
            case 1003 : return "RESPONSE";
        }

        return "" + code;
    }
    protected String getValueDescriptionForTag(String val, int tag) {
        return "";
    }

    public boolean enforceProcessing() {
        return false;
    }

    /**
     * Like the other typed getters, returns the first field with this tag cast to the requested
     * type. It throws IllegalArgumentException when no field has the tag and ClassCastException
     * when the value has another type.
     */
    public List<String> getTagList(int tag) {
        for (Field<?> field: fields) {
            if (field.getTag() == tag)
                return (List<String>) field.getValue();
        }

        throw new IllegalArgumentException("["+tag+"] tag is not supported in " + getClass().getSimpleName() + " packet");
    }


    public byte[] getByteArray(int tag) {
        for (Field<?> field: fields) {
            if (field.getTag() == tag)
                return (byte[]) field.getValue();
        }

        throw new IllegalArgumentException("["+tag+"] tag is not supported in " + getClass().getSimpleName() + " packet");
    }

    public byte[] getHexArray(int tag) {
        for (Field<?> field: fields) {
            if (field.getTag() == tag)
                return (byte[]) field.getValue();
        }

        throw new IllegalArgumentException("["+tag+"] tag is not supported in " + getClass().getSimpleName() + " packet");
    }

    public byte getByte(int tag) {

        for(Field<?> field: fields) {
            if (field.getTag() == tag) {
                return (byte) field.getValue();
            }
        }

        throw new IllegalArgumentException("["+tag+"] tag is not supported in " + getClass().getSimpleName() + " packet");
    }


    /**
     * Unboxes the value, so a field still holding null, such as an unset RESPONSE, throws
     * NullPointerException.
     */
    public long getLong(int tag) {
        for(Field<?> field: fields) {
            if (field.getTag() == tag) {
                return (long) field.getValue();
            }
        }
        throw new IllegalArgumentException("["+tag+"] tag is not supported in " + getName() + " packet");
    }


    public Date getDate(int tag) {
        for (Field<?> field: fields) {
            if (field.getTag() == tag)
                return (Date) field.getValue();
        }

        throw new IllegalArgumentException("["+tag+"] tag is not supported in " + getName() + " packet");
    }


    public BigDecimal getBigDecimal(int tag) {
        for (Field<?> field: fields) {
            if (field.getTag() == tag)
                return (BigDecimal) field.getValue();
        }

        throw new IllegalArgumentException("["+tag+"] tag is not supported in " + getName() + " packet");
    }


    public String getString(int tag) {

        for (Field<?> field: fields) {
            if (field.getTag() == tag)
                return (String) field.getValue();
        }

        throw new IllegalArgumentException("["+tag+"] tag is not supported in " + getClass().getSimpleName() + " packet");
    }


    /**
     * The ID header value narrowed to int; it throws when the header has not been built.
     */
    public int getMessageCode() {
        return (int) getLong(TAG_BASE_ID);
    }

    /**
     * Null when the stored number matches no ResponseCode.
     */
    public ResponseCode getResponse() {
        return ResponseCode.from( (int)getLong(TAG_BASE_RESPONSE));
    }
    public void setResponseCode(ResponseCode responseCode) {
        setValue(TAG_BASE_RESPONSE, responseCode.getValue());
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Reads the header field, not the instance SEQ, so the two differ if setValue changed the
     * field directly.
     */
    public int getSEQ() { return (int) getLong(BasePacket.TAG_BASE_SEQ);}

    public boolean hasEnq() {
        return false;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void setSuccess(boolean success) {
        this.success = success;
    }

    protected void clearFields() {
        fields.clear();
    }

    public boolean hasField(int tag) {
        for (Field<?> f : fields) {
            if (f.getTag() == tag) {
                return true;
            }
        }

        return false;
    }

}
