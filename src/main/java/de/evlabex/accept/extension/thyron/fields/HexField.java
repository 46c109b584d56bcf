/*
 * Stores raw bytes and writes them as hexadecimal text: getBytes renders the value through
 * hexForBytes, one lowercase hex character per group of bitsPerHex bits. parseBytes copies the
 * bytes up to a control byte, the end of the input or the fixed length into the value unchanged.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

import java.io.ByteArrayOutputStream;

public class HexField extends Field<byte[]> {

	private int bitsPerHex = 4;

	public HexField(int tag, int length, int bitsPerHex) {
		super(tag, length, true);
		this.bitsPerHex = bitsPerHex;
		// A positive length starts the value as that many zero bytes; zero or a negative length
		// sets no value here.
		if (length > 0) {
			setValue(new byte[length]);
		}
	}

	@Override
	public byte[] getBytes() {
		String hex = HexField.hexForBytes(getValue(), bitsPerHex);
		return hex.getBytes();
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

	/**
	 * Null gives an empty string; with bitsPerHex 4, the single byte 0xAB gives "ab", high nibble
	 * first.
	 */
	public static String hexForBytes(byte[] bytes, int bitsPerHex) {


		if (bytes == null) {
			return "";
		}

		String result = "";

		int currentBitOfByte;
		// Counts the input bits still to be emitted; the outer loop ends once this reaches zero.
		int remainingBitsToSubtract = bytes.length * 8;
		int mask = 0;
		// Builds a mask of bitsPerHex low one bits, e.g. 0xF for 4.
		for (int i = 0; i < bitsPerHex; i++) {
			mask <<= 1;
			mask |= 1;
		}

		int remainingBitsToAdd = bitsPerHex;
		int currentByte = 0;
		int filledCurrentBits = 0;
		int availableCurrentBits = 8;

		while (remainingBitsToSubtract > 0) {
			int newByte = 0;

			while (remainingBitsToAdd > 0) {

				// may become negative; only the shift amount below is clamped
				int unclampedReadUntil = availableCurrentBits - remainingBitsToAdd;
				int readUntil = unclampedReadUntil;
				if (readUntil < 0) {
					readUntil = 0;
				}

				currentBitOfByte = bitsPerHex - availableCurrentBits;
				if (currentBitOfByte < 0) {
					currentBitOfByte = 0;
				}

				remainingBitsToSubtract -= availableCurrentBits;
				remainingBitsToSubtract += readUntil;

				// Shifting right by readUntil drops the bits below the group being read: for the
				// first group of 0xAB, readUntil is 4, and masking the shifted byte with 0xF
				// leaves 0xA.
				byte shiftedByte = (byte) (bytes[currentByte] >> readUntil);
				byte shiftedMask = (byte) (mask >> currentBitOfByte);
				int hexPart = (byte) (shiftedByte & shiftedMask);

				int length;
				if (remainingBitsToAdd > 8) {
					length = 8;
				} else {
					length = remainingBitsToAdd;
				}

				newByte = newByte << length;
				newByte |= hexPart;

				remainingBitsToAdd -= (8 - filledCurrentBits);
				// Once all eight bits of the current byte have been used, the next input byte is
				// read; otherwise the next group starts where this one ended, e.g. at bit 4 for
				// the low nibble.
				filledCurrentBits += (availableCurrentBits - readUntil);

				if (filledCurrentBits >= 8) {
					filledCurrentBits = 0;
					currentByte++;
					availableCurrentBits = 8;
				} else {
					availableCurrentBits = unclampedReadUntil;
				}
			}
			// Only the low four bits are kept, so each outer pass appends exactly one hex
			// character.
			newByte &= 0xF;
			String hexValue = Integer.toHexString(newByte);
			result = result + hexValue;
			if (remainingBitsToAdd <= 0) {
				remainingBitsToAdd = bitsPerHex;
			}
		}
		return result;
	}
}
