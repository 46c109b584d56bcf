/*
 * Holds one control byte. parseBytes consumes it only when the byte at startIndex equals what
 * FieldConstant maps this tag to, and otherwise returns startIndex unchanged. getBytes writes
 * nothing while the value is negative, as the constructors' -1 is.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

public class RawField extends Field<Byte> {

	public RawField(int tag) {
		super(tag, 1);
		this.setValue((byte) -1);
	}

	public RawField(int tag, boolean isVariableLength) {
		super(tag, 1, isVariableLength);
		this.setValue((byte) -1);
	}

	@Override
	public byte[] getBytes() {
		if(getValue() < 0) {
			return new byte[0];
		}
		else {
			return new byte[]{getValue()};
		}
	}

	@Override
	public int parseBytes(byte[] input, int startIndex) {
		int i = startIndex;

		if (i < 0 || i >= input.length || input[i] != FieldConstant.getValue(this.getTag())) {
			return i;
		}
		this.setValue(input[i]);
		i++;
		return i;
	}
}
