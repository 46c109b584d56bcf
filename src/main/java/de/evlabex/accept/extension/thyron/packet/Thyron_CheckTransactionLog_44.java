/*
 * Describes the Thyron CheckTransactionLog packet, which is built as a TerminalPacket from a raw
 * byte array. Its layout matches CheckExceptionFile field for field: a 32-character application
 * identifier, a 19-position PAN and a two-digit issue number, with addFS() before the last two
 * fields. Only the 44500-range tag numbers and the PacketType differ.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/*
 * Thyron CheckTransactionLog
 */
public class Thyron_CheckTransactionLog_44 extends TerminalPacket {

    public static final int TAG_CHECKTRANSACTIONLOG_APPLICATION_IDENTIFIER = 44500;
    public static final int TAG_CHECKTRANSACTIONLOG_CARD_PAN               = 44501;
    public static final int TAG_CHECKTRANSACTIONLOG_CARD_ISSUE_NUMBER      = 44502;

    public Thyron_CheckTransactionLog_44(byte[] pkt) {
        super(pkt, PacketType.Thyron_CheckTransactionLog, false);
    }

    @Override
    public void buildData() {
        addField(new AlphaField(TAG_CHECKTRANSACTIONLOG_APPLICATION_IDENTIFIER, 32));

        addFS();
        // A BigDecimalField holds the PAN, since 19 digits can go past Long.MAX_VALUE.
        addField(new BigDecimalField(TAG_CHECKTRANSACTIONLOG_CARD_PAN, 19));

        addFS();
        addField(new LongField(TAG_CHECKTRANSACTIONLOG_CARD_ISSUE_NUMBER, 2));
    }
}
