/*
 * Models a terminate-transaction packet carrying one numeric reason under tag 48500. getReason
 * reads that field and maps it to a TerminateReason constant by number, caching the result.
 * getValueDescriptionForTag does the same mapping on a text value for display.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_TerminateTransaction_48 extends TerminalPacket
{
	public enum TerminateReason
	{
		POSMATE_GENERAL_FAILURE(0),
		CHIP_APPLICATION_SELECTION_FAILURE(1),
		CHIP_INITIATE_APPLICATION_PROCESSING_FAILURE(2),
		CHIP_READ_APPLICATION_DATA_FAILURE(3),
		CHIP_OFFLINE_DATA_AUTHENTICATION_FAILURE(4),
		CHIP_PROCESS_RESTRICTIONS_FAILURE(5),
		CHIP_TERMINAL_RISK_MANAGMENT_FAILURE(6),
		CHIP_CARDHOLDER_VERIFICATION_METHOD_FAILURE(7),
		CHIP_TERMINAL_ACTION_ANALYSIS_FAILURE(8),
		CHIP_CARD_ACTION_ANALYSIS_FAILURE(9),
		CHIP_COMPLETITION_FAILURE(10),
		EPOS_TRANSACTION_TERMINATED(11),
		CHIP_NO_ANSWER_TO_RESET(12),
		SWIPE_READ_FAILURE(13),
		CHIP_CARD_REMOVED(14),
		POSMATE_USER_CANCELLED(15),
		CHIP_NO_SUPPORT_APPLICATIONS(16),
		CHIP_CARD_BLOCKED(17),
		CHIP_READ_FAILURE(18),
		POSMATE_USER_TIME_OUT(19),
		POSMATE_DUKPT_KEY_FAILURE (20),
		POSMATE_MK_SK_KEY_FAILURE(21),
		CONTACTLESS_NOT_ALLOWED(22),
		CONTACTLESS_ABORTED_ALLOWED (23)
		;
		
		/**
		 * Linear scan by numeric value; a number with no constant, such as 30, returns null.
		 */
		public static TerminateReason from(int reason)
		{
			TerminateReason[] reasons = values();
			
			for(int i = 0; i < reasons.length; i++)
			{
				if(reasons[i].value == reason)
				{
					return reasons[i];
				}
			}
			
			return null;
		}
		
		public final int value;
		
		private TerminateReason(int value)
		{
			this.value = value;
		}
	};
	
	/**
	 * Cache for getReason; null means either not looked up yet or no matching constant.
	 */
	private TerminateReason terminateReason = null;
	
	public static final int TAG_TERMINATE_REASON = 48500;
	
	public Thyron_TerminateTransaction_48(byte[] data)
	{
		super(data, PacketType.Thyron_TerminateTransaction, false);
	}
	
	public TerminateReason getReason()
	{
		// A failed lookup stores null, so an unknown reason is looked up again on every call.
		if(terminateReason == null)
		{
			// The long field value is narrowed to int before matching.
			terminateReason = TerminateReason.from((int)getLong(TAG_TERMINATE_REASON));
		}
		
		return terminateReason;
	}

	@Override
	public void buildData()
	{
		addField(new LongField(TAG_TERMINATE_REASON, 2));
	}
	
	@Override
	public String getTagStringCode(int tag)
	{
		switch(tag)
		{
		case TAG_TERMINATE_REASON:
			return "REASON";
			
		default:
			return super.getTagStringCode(tag);
		}
	}
	
	@Override
	public String getValueDescriptionForTag(String value, int tag)
	{
		switch(tag)
		{
		case TAG_TERMINATE_REASON:
			int intVal = 0;
			// Non-numeric text gives no description. Otherwise "15" gives "
			// POSMATE_USER_CANCELLED", and an unknown number gives an empty string.
			try
			{
				intVal = Integer.parseInt(value);
			}
			catch(NumberFormatException e)
			{
				return "";
			}
			
			
			TerminateReason reason = TerminateReason.from(intVal);
			return reason == null? "" : " " + reason.name();
		default:
			return "";
		}
	}
}
