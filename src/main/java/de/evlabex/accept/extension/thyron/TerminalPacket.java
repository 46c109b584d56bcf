/*
 * Base for packets received from the terminal. The constructor sets up the field layout through
 * the four build steps and then fills the fields by parsing the received bytes. fromData picks the
 * concrete subclass from the two-digit message code in bytes 1 and 2. A static record of the
 * previous code lets fromData return a supplementary variant when code 46, 47 or 54 arrives twice
 * in a row.
 */
package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.extension.thyron.packet.Thyron_CompleteTransaction_47;
import de.evlabex.accept.extension.thyron.packet.Thyron_CompleteTransaction_Sup_47;
import de.evlabex.accept.extension.thyron.packet.Thyron_FileDownload_62;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetCashbackAmount_50;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetInformation_15;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetSwipedTransactionData_53;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetTransactionAppData_42;
import de.evlabex.accept.extension.thyron.packet.Thyron_GoOnline_46;
import de.evlabex.accept.extension.thyron.packet.Thyron_GoOnline_Sup_46;
import de.evlabex.accept.extension.thyron.packet.Thyron_Initialization_12;
import de.evlabex.accept.extension.thyron.packet.Thyron_ProcessSwipedCard_52;
import de.evlabex.accept.extension.thyron.packet.Thyron_Restart_14;
import de.evlabex.accept.extension.thyron.packet.Thyron_SignatureVerified_54;
import de.evlabex.accept.extension.thyron.packet.Thyron_SignatureVerified_Sup_54;
import de.evlabex.accept.extension.thyron.packet.Thyron_StandBy_13;
import de.evlabex.accept.extension.thyron.packet.Thyron_StatusReport_49;
import de.evlabex.accept.extension.thyron.packet.Thyron_TerminateTransaction_48;

public abstract class TerminalPacket extends BasePacket {

	// message code of the last packet created by fromData; -1 before the first call
	private static int lastPacketCode = -1;

	public TerminalPacket(byte [] data, PacketType type, boolean hasResponseField) {
		super(type, hasResponseField);

		buildHeader();
		buildData();
		buildConditionalData();
		buildFooter();
		// parse runs last, over the fields as they stand after the build steps, in header, data,
		// conditional, footer order.
		parse(data);
	}

	/**
	 * Returns a Thyron_ packet based on a byte array
	 * 
	 * @param data containing all info about packet
	 * @return specific packet, or null for an unknown message code
	 */

	public static TerminalPacket fromData(byte[] data) {

		if (data == null || data.length < 3) {
			return null;
		}

		// Bytes 1 and 2 are read as ASCII digits after the start byte. For example, '4' (0x34) and
		// '6' (0x36) give 4*10+6 = 46.
		int mc = (data[1] - 0x30) * 10 + (data[2] - 0x30);

		// lastPacket is static and holds the last MC when this function returns
		int previousPacket = lastPacketCode;
		// The code is recorded before the switch, so an unknown code that returns null still ends
		// a run of repeated codes.
		lastPacketCode = mc;

        switch (mc) {
			case 12:
				return new Thyron_Initialization_12(data);
			case 13:
				return new Thyron_StandBy_13(data);
			case 14:
				return new Thyron_Restart_14(data);
			case 15:
				return new Thyron_GetInformation_15(data);
			case 42:
				return new Thyron_GetTransactionAppData_42(data);
			case 46:
				// A second 46 in a row gives the supplementary variant, and so does a third,
				// because the previous code is still 46.
				if (previousPacket == 46) {
					return new Thyron_GoOnline_Sup_46(data);
				} else {
					return new Thyron_GoOnline_46(data);
				}
			case 47:
				if (previousPacket == 47) {
					return new Thyron_CompleteTransaction_Sup_47(data);
				} else {
					return new Thyron_CompleteTransaction_47(data);
				}
			case 48:
				return new Thyron_TerminateTransaction_48(data);
			case 49:
				return new Thyron_StatusReport_49(data);
			case 50:
				return new Thyron_GetCashbackAmount_50(data);
			case 52:
				return new Thyron_ProcessSwipedCard_52(data);
			case 53:
				return new Thyron_GetSwipedTransactionData_53(data);
			case 54:
				if (previousPacket == 54) {
					return new Thyron_SignatureVerified_Sup_54(data);
				} else {
					return new Thyron_SignatureVerified_54(data);
				}
			case 62:
				return new Thyron_FileDownload_62(data);

		}

		return null;
	}


	/**
	 * Each field consumes bytes from the offset returned by the field before it. The first field
	 * starts at offset 0, the start byte.
	 */
	protected void parse(byte[] data) {
		int offset = 0;
		for (Field field : fields) {
			offset = field.parseBytes(data, offset);
		}
	}

	/**
	 * Terminal packets are always processed.
	 *
	 * @return true
	 */
	@Override
	public boolean enforceProcessing() {
		// In Protocol.read this makes a response in WAITING_FOR_RESPONSE count as accepted even
		// when its message code differs from the sent packet's code, and it bypasses the
		// response-code switch.
		return true;
	}


	/**
	 * Subclasses override this. Protocol logs the result after the class name when dispatching a
	 * packet whose text starts with "Thyron".
	 */
	protected String getSimpleValueOfMessageForDisplay() {
		// short form of the message for display, e.g. in the log
		return "";
	}


}
