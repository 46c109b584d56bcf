/*
 * Carries raw bytes: getBytes returns the stored value with no encoding, and parseBytes gathers
 * bytes from a start index into a new array, stopping at a control byte, the end of the input or
 * the fixed length.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

import java.io.ByteArrayOutputStream;

public class ByteArrayField extends Field<byte[]> {


	public ByteArrayField(int tag, int length) {
		super(tag, length, true);
	}

	@Override
	public byte[] getBytes() {
		return this.getValue();
	}

	@Override
	public int parseBytes(byte[] input, int startIndex) {
		int i = startIndex;
		int length = this.getLength();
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
			// For example, length 3 from index 5 reads at most indices 5 to 7; a control byte
			// before that ends the read without being consumed.
			int stopIndex = i + length;
			while (i < stopIndex && i < input.length) {
				if (!isControlValue(input[i])) {
					outputStream.write(input[i]);
				} else {
					break;
				}
				i++;
			}
		}
		byte[] value = outputStream.toByteArray();
		this.setValue(value);
		return i;
	}

}
