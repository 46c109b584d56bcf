/*
 * Converts a timestamp to and from the digit string of FORMAT: two-digit year, then month, day,
 * hour, minute and second. getBytes and toString format the value, giving no bytes or an
 * underscore when it is null. parseBytes collects digits up to a control byte, the end of the
 * input or the fixed length, then parses them.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateField extends Field<Date> {

	/**
	 * Locale.US keeps formatting and parsing independent of the device locale; the formatter works
	 * in the default time zone, and this one instance is shared by every DateField.
	 */
	public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyMMddHHmmss", Locale.US);

	public DateField(int tag, int length) {
		super(tag, length, true);
	}

	@Override
	public byte[] getBytes() {

		if(getValue() == null) {
			return new byte[0];
		}
		return FORMAT.format(this.getValue()).getBytes();
	}

	@Override
	public String toString() {
		if(getValue() == null) {
			return "_";
		}
		return FORMAT.format(this.getValue());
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
			int stopIndex = startIndex + length;
			for (; i < stopIndex && i < input.length; i++) {
				if (!isControlValue(input[i])) {
					outputStream.write(input[i]);
				} else {
					break;
				}
			}
		}

		// If the collected text does not parse, the exception is swallowed and the earlier value
		// stays in place.
		try {
			this.setValue(FORMAT.parse(outputStream.toString()));
		}catch (ParseException ex) {

		}
		outputStream.reset();
		try {
			outputStream.close();
		} catch (Exception e) {
			/* can be ignored */ }
		return i;
	}
}
