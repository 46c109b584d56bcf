/*
 * Holds an unsigned big-endian integer of a fixed number of bytes; both directions throw
 * IllegalStateException when the length is negative, and a negative value writes no bytes.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

import java.nio.ByteBuffer;

public class RawLongField extends Field<Long> {

	public RawLongField(int tag, int length) {
		super(tag, length, true);
	}

	@Override
	public byte[] getBytes() {
		if(getValue() < 0) {
			return new byte[0];
		}
		// Keeps the low fixedLen bytes of the eight-byte big-endian form, e.g. 258 with length 2
		// gives 0x01 0x02; a length of 0 is written as one byte.
		byte[] bytes = ByteBuffer.allocate(8).putLong(getValue()).array();
		byte[] result;
		int fixedLen = this.getLength();
		if (fixedLen < 0) {
			throw new IllegalStateException("RawLongField must have fixed length");
		}

		if (fixedLen == 0) {
			fixedLen = 1;
		}
		result = new byte[fixedLen];
		System.arraycopy(bytes, 8 - fixedLen, result, 0, fixedLen);
		return result;
	}

	@Override
	public int parseBytes(byte[] input, int startIndex) {
		int i = startIndex;
		int length = this.getLength();
		if (length < 0) {
			throw new IllegalStateException("RawLongField must have fixed length");
		}
		long value = 0;
		int stopIndex = i + length;
		while (i < stopIndex && i < input.length) {
			// Big-endian, with each byte read unsigned. Every byte is data, even one equal to a
			// control value.
			value = (value << 8) + (input[i] & 0xff);
			i++;
		}
		this.setValue(value);
		return i;
	}
}
