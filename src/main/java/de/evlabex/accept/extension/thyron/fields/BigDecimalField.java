/*
 * Holds a decimal number that getBytes writes as its plain digits with no exponent. parseBytes
 * collects bytes until a control byte, the buffer end or the fixed length, then parses them with
 * BigDecimal's string constructor.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

public class BigDecimalField extends Field<BigDecimal> {

	public BigDecimalField(int tag, int length) {
		super(tag, length);
		setValue(null);
	}

	@Override
	public byte[] getBytes() {
		byte[] result;

		if (getValue() == null) {
			result = new byte[0];
			return result;
		}
		byte[] fullBytes = getValue().toPlainString().getBytes();
		// A fixed length shorter than the text keeps only the leading characters, e.g. 123.456
		// with length 5 gives 123.4; a negative length never truncates.
		if (fullBytes.length > getLength() && getLength() >= 0) {
			result = new byte[getLength()];
			System.arraycopy(fullBytes, 0, result, 0, getLength());
		} else {
			result = fullBytes;
		}
		return result;
	}

	@Override
	public int parseBytes(byte[] input, int startIndex) {
		int i = startIndex;
		int length = getLength();
		boolean isKnownLength = (length >= 0);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		if (!isKnownLength) {
			/*
				reading result until we find the control value
			*/
			while (i < input.length && !isControlValue(input[i])) {
				outputStream.write(input[i]);
				i++;
			}
		} else {
			int stopIndex = i + length;
			while (i < stopIndex) {
				if (i < input.length) {
					if (!isControlValue(input[i])) {
						outputStream.write(input[i]);
					} else {
						break;
					}
				} else {
					break;
				}
				i++;
			}
		}
		byte[] value = outputStream.toByteArray();
		// Reading no bytes leaves the value null rather than zero; text that is not a number makes
		// the BigDecimal constructor throw NumberFormatException.
		if (value != null && value.length > 0) {
			setValue(new BigDecimal(new String(value)));
		} else {
			setValue(null);
		}
		return i;
	}
}
