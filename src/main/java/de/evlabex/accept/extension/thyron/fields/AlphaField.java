/*
 * Holds a text value that getBytes turns into bytes in the platform default charset, or into no
 * bytes when the value is null or empty, and that parseBytes reads back from a buffer, returning
 * the index where reading stopped.
 */
package de.evlabex.accept.extension.thyron.fields;

import android.text.TextUtils;

import de.evlabex.accept.extension.thyron.Field;

import java.io.ByteArrayOutputStream;

public class AlphaField extends Field<String> {


	public AlphaField(int tag, int length) {
		super(tag, length);
		setValue(null);
	}

	@Override
	public byte[] getBytes() {
		if(TextUtils.isEmpty(getValue())) {
			return new byte[0];
		}
		else {
			return getValue().getBytes();
		}
	}

	@Override
	public int parseBytes(byte[] input, int startIndex) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int i = startIndex;
		int length = this.getLength();
		boolean isKnownLength = (length >= 0);

		if (!isKnownLength) {
			/*
				reading result until we find the control value
			*/
			while (i < input.length && !isControlValue(input[i])) {
				outputStream.write(input[i]);
				i++;
			}
		} else {
			// A control byte inside the fixed span ends the text early and is not consumed, so the
			// returned index points at that byte.
			int stopIndex = startIndex + length;
			for (; i < stopIndex && i < input.length; i++) {
				if (!isControlValue(input[i])) {
					outputStream.write(input[i]);
				} else {
					break;
				}
			}
		}
		this.setValue(outputStream.toString());
		outputStream.reset();
		try {
			outputStream.close();
		} catch (Exception e) {
			/* can be ignored */ }
		return i;
	}
}
