/*
 * Base for one tagged packet field that holds a typed value, a declared length and flags for
 * optionality, checksum inclusion and variable length. Subclasses supply getBytes to turn the
 * value into bytes and parseBytes to read it from a buffer at an offset. lrc folds those bytes
 * into a packet checksum. The control-value helpers let subclasses test bytes against the framing
 * characters in FieldConstant.
 */
package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.extension.thyron.fields.FieldConstant;

import java.util.Arrays;

public abstract class Field<T> {
    private boolean optional = false;
    /**
     * When false, lrc returns its input unchanged, leaving this field out of the checksum.
     */
    private boolean lrcCheck = true;

    public final static int VARIABLE_LENGTH = -1;

    private final int TAG;

    private int length;

    private T value;

    private boolean variableLength = false;

    public Field(int tag, int length ) {
        this.length = length;
        this.TAG = tag;
    }

    public Field(int tag,  int length, boolean lrcCheck) {
        this.lrcCheck = lrcCheck;
        this.length = length;
        this.TAG = tag;
    }

    public int getLength() {
        return length;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public boolean isOptional() {
        return optional;
    }

    /**
     * Returns this so creation and assignment chain, as in new LongField(...).setValue(x).
     */
    public Field<T> setValue(T v) {
        this.value = v;
        return this;
    }

    /**
     * Null prints as "_" and byte arrays print element by element, while other arrays fall back to
     * the default object text.
     */
    public String toString() {
        if (value == null) return "_";

        if (value.getClass().isArray()) {
            if (value instanceof byte[]) {
                return Arrays.toString((byte[]) value);
            }
        }

        return value.toString();
    }

    public T getValue() {
        return value;
    }

    public abstract byte[] getBytes();

    /**
     * Calls getBytes again instead of reusing bytes already written, so getBytes has to give the
     * same result on each call.
     */
    public byte lrc(byte prev) {
        if (!lrcCheck) return prev;

        byte[] self = getBytes();

        byte ret = prev;
        for (int i = 0; i < self.length; i++) {
            ret ^= self[i];
        }

        return ret;
    }

    public int getTag() {
        return TAG;
    }

    protected boolean isControlValue(byte value) {
        return value == FieldConstant.FS.value() ||
                value == FieldConstant.US.value() ||
                value == FieldConstant.ENQ.value() ||
                value == FieldConstant.EOT.value() ||
                value == FieldConstant.ETX.value() ||
                value == FieldConstant.STX.value();
    }

    /**
     * Same test as isControlValue, except that FS does not count as a control byte.
     */
    protected boolean isControlValueNonFS(byte value) {
        return value == FieldConstant.US.value() ||
                value == FieldConstant.ENQ.value() ||
                value == FieldConstant.EOT.value() ||
                value == FieldConstant.ETX.value() ||
                value == FieldConstant.STX.value();
    }

    /**
     * A matched control constant counts only when its bits share nothing with a mask. Results are
     * ORed across masks, so one such mask is enough, and an empty array gives false.
     */
    protected boolean isControlValueWithException(byte value, int[] exceptions) {
        boolean isControlValue = false;
        for(int i = 0 ; i < exceptions.length ; i++){
            //OR
            isControlValue |= (value == FieldConstant.FS.value() && (FieldConstant.FS.value()&exceptions[i]) == 0) ||
                    (value == FieldConstant.US.value() && (FieldConstant.US.value()&exceptions[i]) == 0) ||
                    (value == FieldConstant.ENQ.value() && (FieldConstant.ENQ.value()&exceptions[i]) == 0) ||
                    (value == FieldConstant.EOT.value() && (FieldConstant.EOT.value()&exceptions[i]) == 0) ||
                    (value == FieldConstant.ETX.value() && (FieldConstant.ETX.value()&exceptions[i]) == 0) ||
                    (value == FieldConstant.STX.value() && (FieldConstant.STX.value()&exceptions[i]) == 0);
        }

        return isControlValue;
    }

    public abstract int parseBytes(byte[] bytes, int offset);


    protected boolean isVariableLength() {
        return variableLength;
    }

    public Field<T> setVariableLength(boolean variableLength) {
        this.variableLength = variableLength;
        return this;
    }
}
