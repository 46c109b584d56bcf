/*
 * Describes the Thyron CheckExceptionFile packet, which is built as a TerminalPacket from a raw
 * byte array. buildData declares a 32-character application identifier, a 19-position card PAN and
 * a two-digit issue number, with an addFS() call before each of the last two fields. The class has
 * no getTagStringCode override, so the base class names these tags.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/*
 * Thyron CheckExceptionFile
 */
public class Thyron_CheckExceptionFile_43 extends TerminalPacket {

    public static final int TAG_CHECKEXCEPTIONFILE_APPLICATION_IDENTIFIER = 43500;
    public static final int TAG_CHECKEXCEPTIONFILE_CARD_PAN               = 43501;
    public static final int TAG_CHECKEXCEPTIONFILE_CARD_ISSUE_NUMBER      = 43502;

    public Thyron_CheckExceptionFile_43(byte[] pkt) {
        super(pkt, PacketType.Thyron_CheckExceptionFile, false);
    }

    @Override
    public void buildData() {
        addField(new AlphaField(TAG_CHECKEXCEPTIONFILE_APPLICATION_IDENTIFIER, 32));

        addFS();
        // Uses a BigDecimalField because a 19-digit PAN can exceed Long.MAX_VALUE.
        addField(new BigDecimalField(TAG_CHECKEXCEPTIONFILE_CARD_PAN, 19));

        addFS();
        addField(new LongField(TAG_CHECKEXCEPTIONFILE_CARD_ISSUE_NUMBER, 2));
    }
}
