/*
 * Holds a list of EMV tags and writes one page of them: getBytes emits the ids of a pageSize-wide
 * slice as text, padding two-character ids with "00". parseBytes reads four-character groups until
 * a control byte or the end of the input and turns each into a tag through findTag. The
 * constructor copies the given list into a new one, so adding to or removing from the caller's
 * list does not change it.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.util.emv.EMVTags;
import de.evlabex.accept.sdk.util.emv.EmvTag;
import de.evlabex.accept.sdk.util.emv.EmvUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PagedTagListField extends Field<List<EmvTag>> {

	int pageSize = 0;

	List<EmvTag> workerList = new ArrayList<>();

	int page;

	public PagedTagListField(int tag, int pageSize, int page, List<EmvTag> list) {
		super(tag, -1);
		this.pageSize = pageSize;
		this.page = page;


		List<EmvTag> temp = new ArrayList<>();
		temp.addAll(list);
		setValue(temp);
	}

	@Override
	public byte[] getBytes() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		List<EmvTag> list = this.getValue();

		// With pageSize 5 and page 2, indices 10 to 14 are written, or fewer if the list ends
		// sooner; a page past the end yields no bytes.
		for (int x = (pageSize * page); x < (pageSize * (page + 1)) && x < list.size(); x++) {
			EmvTag t = list.get(x);
			String tagKey = t.getId();
			if (tagKey.length() <= 2) {
				tagKey = tagKey + "00";
			}
			try {
				outputStream.write(tagKey.getBytes());
			} catch (IOException e) {
				L.e(this, "failed to write single tag key to stream", e);
			}
		}
		return outputStream.toByteArray();
	}

	/**
	 * @return the tag of a four-character id as tag lists carry it, or null; the "00" that pads a
	 * two-character id is dropped, e.g. "9A00" is 9A and "9F02" stays 9F02
	 */
	public static EmvTag findTag(String paddedId) {
		return EMVTags.find(EmvUtils.fromHexString(paddedId.replaceAll("00$", "")));
	}

	@Override
	public int parseBytes(byte[] input, int startIndex) {


		List<EmvTag> list = new ArrayList<>();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int i = startIndex;
		int count = 0;
		// Parsing ignores page and pageSize; a final group shorter than four characters is
		// dropped, and ids that findTag does not resolve are skipped, so the list can hold fewer
		// tags than there are groups.
		while (i < input.length && !isControlValue(input[i])) {
			outputStream.write(input[i]);
			count++;
			i++;
			if (count == 4) {
				// look up the tag once four characters were counted
				EmvTag tag = findTag(outputStream.toString());
				if (tag != null) {
					list.add(tag);
				}
				outputStream.reset();

				count = 0;
			}
		}
		setValue(list);
		return i;
	}
}
