/*
 * Holds tag ids as strings: getBytes writes each id as text, padding ids of at most two characters
 * with "00". parseBytes splits the input on FS bytes into ids, reading until
 * isControlValueWithException, given FS and US as exceptions, reports a stop, or until the end of
 * the input.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.sdk.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TagListField extends Field<List<String>> {

	public TagListField(int tag, int length) {
		super(tag, length, true);
		this.setValue(new ArrayList<String>());
	}

	@Override
	public byte[] getBytes() {

		List<String> tags = this.getValue();

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		for (String tagKey : tags) {
			//check for length of tag!!!
			if (tagKey.length() <= 2) {
				tagKey = tagKey + "00";
			}
			try {
				outputStream.write(tagKey.getBytes());
			} catch (IOException e) {
				L.e(this, "Failed to write single tag key to stream", e);
			}
		}
		return outputStream.toByteArray();

	}

	@Override
	public int parseBytes(byte[] input, int startIndex) {
		int i = startIndex;


		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		// Each FS closes the id collected so far, even an empty one, so 9F02 FS 9A00 FS gives
		// "9F02" and "9A00"; parsed ids are appended to the existing list rather than replacing
		// it.
		while (i < input.length && !isControlValueWithException(input[i], new int[]{FieldConstant.FS.value(), FieldConstant.US.value()})) {
			//parse every character:
			if (input[i] == FieldConstant.FS.value()) {
				String value = new String(outputStream.toByteArray());
				this.getValue().add(value);
				outputStream.reset();
			} else {
				outputStream.write(input[i]);
			}
			i++;
		}
		// Text after the last FS, when any remains, is kept as a final id.
		if (outputStream.size() > 0) {
			String value = new String(outputStream.toByteArray());
			this.getValue().add(value);
			outputStream.reset();
		}
		return i;
	}
}
