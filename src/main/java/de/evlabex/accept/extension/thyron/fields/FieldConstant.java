/*
 * Names the single control bytes used in framing. Each constant stores its byte, and static
 * lookups return the byte for a constant, or for one of a few tag numbers, with -1 for anything
 * else.
 */
package de.evlabex.accept.extension.thyron.fields;

public enum FieldConstant {

	STX((byte) 0x02),
	ETX((byte) 0x03),
	EOT((byte) 0x04),
	ENQ((byte) 0x05),
	ACK((byte) 0x06),
	//Negative ACK
	NAK((byte) 0x15),
	//Field Separator
	FS((byte) 0x1C),
	US((byte) 0x1F);

	final byte value;

	FieldConstant(int value) {
		this.value = (byte) value;
	}

	public byte getValue() {
		return this.value;
	}

	public static byte getValue(FieldConstant constant) {
		switch (constant) {
			case STX:
				return 0x02;
			case ETX:
				return 0x03;
			case EOT:
				return 0x04;
			case ENQ:
				return 0x05;
			case ACK:
				return 0x06;
			case NAK:
				return 0x15;
			case FS:
				return 0x1C;
			case US:
				return 0x1F;
		}
		return -1;
	}

	/**
	 * Only tags 1000, 2000, 1020, 1010 and 1009 map to a byte (STX, ETX, ENQ, US, FS); RawField
	 * compares input against this result, so a RawField with any other tag matches only a byte of
	 * value -1.
	 */
	public static byte getValue(int tag) {
		switch (tag) {
			case 1000:
				return FieldConstant.STX.value();
			case 2000:
				return FieldConstant.ETX.value();
			case 1020:
				return FieldConstant.ENQ.value();
			case 1010:
				return FieldConstant.US.value();
			case 1009:
				return FieldConstant.FS.value();
		}
		return -1;
	}

	public byte value() {
		return getValue(this);
	}
}
