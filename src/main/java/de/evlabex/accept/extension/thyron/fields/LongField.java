/*
 * Holds a whole number as ASCII decimal digits. A negative value, such as the -1 the constructor
 * sets, gives no bytes. getBytes left-pads with '0' up to a fixed length, and parseBytes
 * accumulates digits until a control byte, the end of the input or the length.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

public class LongField extends Field<Long> {


	public LongField(int tag, int length) {
		super(tag, length);
		setValue(new Long(-1));
	}

	@Override
	public byte[] getBytes() {
		if(getValue() < 0) {
			return new byte[0];
		}
		int start = 0;
		int stop;
		byte[] result = null;
		// Digit count from log10, e.g. 345 gives floor(2.54)+1 = 3; for zero, log10 is negative
		// infinity, which casts to a large negative int that the check below raises to 1.
		int neededDigits = (int) Math.floor((Math.log10(getValue()))) + 1;
		if (neededDigits < 1) {
			neededDigits = 1;
		}
		if (this.getLength() == -1) {
			result = new byte[neededDigits];
			stop = neededDigits;
		} else {
			result = new byte[this.getLength()];
			// With length 5 and value 345, two '0' bytes are written first, then the digits fill
			// indices 4 down to 2, giving 00345.
			stop = this.getLength() - neededDigits;
			for (int i = 0; i < stop; i++) {
				result[i] = (byte) ('0');
			}
			start = stop;
			stop = this.getLength();
		}
		long restValue = this.getValue();
		for (int i = stop - 1; i >= start; i--) {
			long digit = (restValue % 10) + '0';
			restValue = (restValue / 10);
			result[i] = (byte) (digit);
		}
		return result;
	}

	@Override
	public int parseBytes(byte[] input, int startIndex) {
		int i = startIndex;
		int length = this.getLength();
		boolean isKnownLength = (length >= 0);

		long value = 0;
		if (!isKnownLength) {
			/*
				reading result until we find the control value
			*/
			while (i < input.length && !isControlValue(input[i])) {
				// Each byte counts as an ASCII digit by subtracting 48, the code of '0'; bytes '4'
				// then '2' give 4, then 4*10+2 = 42.
				value = value * 10 + (input[i] - 48);
				i++;
			}
		} else {
			int stopIndex = i + length;
			while (i < stopIndex && i < input.length) {
				if (!isControlValue(input[i])) {
					value = (value * 10) + (input[i] - 48);
				} else {
					break;
				}
				i++;
			}
		}
		this.setValue(value);
		return i;
	}
}
