/*
 * Defines EPOS packet 44 for the transaction-log check, whose body carries a result and an amount,
 * and which reports that no response is expected.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * Command 44: Check Transaction Log
 */
public class EPOS_CheckTransactionLog_44 extends EPOSPacket {

    public static final int TAG_CHECKTRANSACTIONLOG_RESULT = 44000;
    public static final int TAG_CHECKTRANSACTIONLOG_AMOUNT = 44001;

    public EPOS_CheckTransactionLog_44() {
        super(PacketType.EPOS_CheckTransactionLog, 44, true);
    }

    @Override
    public void buildData() {
        // The result comes first as a LongField of length 1, then the amount as a BigDecimalField
        // of length 12, with no addFS separator between them.
        addField(new LongField(TAG_CHECKTRANSACTIONLOG_RESULT, 1));
        addField(new BigDecimalField(TAG_CHECKTRANSACTIONLOG_AMOUNT, 12));
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
