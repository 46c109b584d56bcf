/*
 * Models a status report packet whose single field is a two-character status code under tag 49500.
 * The StatusValue enum maps those codes to names. getStatusValue turns the parsed field into an
 * enum value, and reactsToCancel groups statuses by that value. The description and display
 * overrides append the enum name to the raw code. An unknown code becomes
 * PLEASE_FOLLOW_SCREEN_INSTRUCTIONS in getStatusValue but gets no name in the descriptions.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;

public class Thyron_StatusReport_49 extends TerminalPacket
{
	public static final int TAG_STATUS_STATUS = 49500;
	
	public Thyron_StatusReport_49(byte[] data)
	{
		super(data, PacketType.Thyron_StatusReport, false);
	}
	
	@Override
	public void buildData()
	{
		addField(new AlphaField(TAG_STATUS_STATUS, 2));
	}
	
	/**
	 * Each constant keeps its two-character code in hex, and lookups compare codes ignoring case.
	 */
	public enum StatusValue{
		CARD_ENTRY_PROMPTED("A0"),
		SMARTCARD_INSERTED("A1"),
		SMARTCARD_REMOVE_PROMPTED("A2"),
		SMARTCARD_REMOVED("A3"),
		CARD_ENTRY_BYPASSED("A4"),
		CARD_ENTRY_TIMED_OUT("A5"),
		CARD_ENTRY_ABORTED("A6"),
		CARD_SWIPED("A7"),
		CARD_SWIPE_ERROR("A8"),
		CONTACTLESS_CARD_TAPPED("A9"),
		CONTACTLESS_CARD_ERROR("AA"),
		PLEASE_FOLLOW_SCREEN_INSTRUCTIONS("AB"),
		INSERT_OR_SWIPE_FOR_CONTACTLESS("AC"),
		APPLICATION_SELECTION_STARTED("B0"),
		APPLICATION_SELECTION_COMPLETED("B1"),
		PIN_ENTRY_STARTED("C0"),
		PIN_ENTRY_COMPLETED("C1"),
		PIN_ENTRY_ABORTED("C2"),
		PIN_ENTRY_BYPASSED("C3"),
		PIN_ENTRY_TIMED_OUT("C4"),
		LAST_PIN_ENTRY("C5"),
		AMOUNT_CONFIRMATION_STARTED("D0"),
		AMOUNT_CONFIRMATION_COMPLETED("D1"),
		AMOUNT_CONFIRMATION_ABORTED("D2"),
		AMOUNT_CONFIRMATION_BYPASSED("D3"),
		AMOUNT_CONFIRMATION_TIMED_OUT("D4"),
		DCC_SELECTION_STARTED("E0"),
		DCC_CARDHOLDER_CURRENCY_SELECTED("E1"),
		DCC_CARDHOLDER_CURRENCY_NOT_SELECTED("E2"),
		DCC_SELECTION_TIMED_OUT("E3"),
		GRATUITY_ENTRY_STARTED("F0"),
		GRATUITY_ENTERED("F1"),
		GRATUITY_NOT_ENTERED("F2"),
		GRATUITY_ENTRY_TIMED_OUT("F3");
		
		String hex;
		
		StatusValue(String value)
		{
			hex = value;
		}
		
		/**
		 * Scans values() in declaration order and returns the first constant whose code matches
		 * ignoring case, so "a7" gives CARD_SWIPED; an unmatched or null input gives null.
		 */
		public static StatusValue from(String hex)
		{
			StatusValue[] values = values();
			
			for(int i = 0; i < values.length; i++)
			{
				if(values[i].hex.equalsIgnoreCase(hex))
				{
					return values[i];
				}
			}
			
			return null;
		}
	}
	
	public StatusValue getStatusValue()
	{
		StatusValue value = StatusValue.from(getString(TAG_STATUS_STATUS));
		
		// An unrecognised code never yields null here: for example "Z9" becomes
		// PLEASE_FOLLOW_SCREEN_INSTRUCTIONS, which reactsToCancel also counts as true.
		return value == null? StatusValue.PLEASE_FOLLOW_SCREEN_INSTRUCTIONS : value;
	}
	
	/**
	 * Returns true only for the thirteen statuses listed below; every other status, such as
	 * CARD_ENTRY_TIMED_OUT or PIN_ENTRY_COMPLETED, gives false.
	 */
	public boolean reactsToCancel()
	{
		StatusValue value = getStatusValue();
		
		return value == StatusValue.CARD_ENTRY_PROMPTED
				 ||
				value == StatusValue.INSERT_OR_SWIPE_FOR_CONTACTLESS
				 ||
				value == StatusValue.PLEASE_FOLLOW_SCREEN_INSTRUCTIONS
				 ||
				value == StatusValue.SMARTCARD_INSERTED
				 ||
				value == StatusValue.SMARTCARD_REMOVE_PROMPTED
				 ||
				value == StatusValue.CARD_SWIPED
				 ||
				value == StatusValue.CARD_SWIPE_ERROR
				 ||
				value == StatusValue.APPLICATION_SELECTION_STARTED
				 ||
				value == StatusValue.APPLICATION_SELECTION_COMPLETED
				 ||
				value == StatusValue.PIN_ENTRY_STARTED
				 ||
				value == StatusValue.AMOUNT_CONFIRMATION_STARTED
				 ||
				value == StatusValue.DCC_SELECTION_STARTED
				 ||
				value == StatusValue.GRATUITY_ENTRY_STARTED
				;
	}
	
	@Override
	public String getTagStringCode(int tag)
	{
		switch(tag)
		{
		case TAG_STATUS_STATUS:
			return "STATUS";
			
		default:
			return super.getTagStringCode(tag);
		}
	}
	
	
	@Override
	public String getValueDescriptionForTag(String value, int tag)
	{
		switch(tag)
		{
		case TAG_STATUS_STATUS:
			StatusValue statusValue = StatusValue.from(value);
			// Gives a leading space plus the enum name, so "A1" yields " SMARTCARD_INSERTED"; an
			// unknown code, and every other tag, gets an empty string.
			return statusValue == null? "" : " " + statusValue.name();
		default:
			return "";
		}
	}
	
	@Override
	public String getSimpleValueOfMessageForDisplay()
	{
		// Uses the first field with the status tag: if its text is "A7", the result is "A7
		// CARD_SWIPED". With no such field the result is empty.
		for(Field field : fields)
		{
			if(TAG_STATUS_STATUS == field.getTag())
			{
				return field.toString() + getValueDescriptionForTag(field.toString(), field.getTag());
			}
		}
		
		return "";
	}
}
