/*
 * Defines packet 50 for the cashback query; its body is one BigDecimalField of length 12 for the
 * other amount, and it reports that no response is expected.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;

/**
 * Command 50: Get Cashback Amount
 */
public class EPOS_GetCashbackAmount_50 extends EPOSPacket {

    public static final int TAG_GETCASHBACKAMOUNT_OTHER_AMOUNT = 50000;

    public EPOS_GetCashbackAmount_50() {
        super(PacketType.EPOS_GetCashbackAmount, 50, true);
    }

    @Override
    public void buildData() {
        addField(new BigDecimalField(TAG_GETCASHBACKAMOUNT_OTHER_AMOUNT, 12));
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
