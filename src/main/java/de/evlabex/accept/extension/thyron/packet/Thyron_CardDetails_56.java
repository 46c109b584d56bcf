/*
 * Describes the Thyron card details packet, which is built as a TerminalPacket from a raw byte
 * array rather than through setters. buildData declares two fields: the 19-position track 2
 * content, then, after addFS(), a four-digit expiry date. getTagStringCode names both tags and
 * hands any other tag to the base class.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/*
 * Thyron card details
 */
public class Thyron_CardDetails_56 extends TerminalPacket {

    public static final int TAG_CARDDETAILS_REQUEST_CONTENT_TRACK2_DATA = 56500;
    public static final int TAG_CARDDETAILS_CARD_EXPIRY_DATE = 56501;

    public Thyron_CardDetails_56(byte[] pkt) {
        super(pkt, PacketType.Thyron_CardDetails, false);
    }

    @Override
    public void buildData() {
        // A 19-digit number such as 9999999999999999999 is larger than Long.MAX_VALUE,
        // 9223372036854775807, so this value is declared as a BigDecimalField.
        addField(new BigDecimalField(TAG_CARDDETAILS_REQUEST_CONTENT_TRACK2_DATA, 19));

        addFS();
        addField(new LongField(TAG_CARDDETAILS_CARD_EXPIRY_DATE, 4));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_CARDDETAILS_REQUEST_CONTENT_TRACK2_DATA:
                return "REQUEST_CONTENT_TRACK2_DATA";
            case TAG_CARDDETAILS_CARD_EXPIRY_DATE:
                return "CARD_EXPIRY_DATE";
        }
        return super.getTagStringCode(tag);
    }
}
