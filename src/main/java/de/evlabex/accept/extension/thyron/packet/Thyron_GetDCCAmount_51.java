/*
 * Declares a packet whose fields, in order, are an application PAN, an authorised amount, an
 * application identifier, a cardholder currency and its exponent, with an addFS() call between
 * each pair.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_GetDCCAmount_51 extends TerminalPacket{
    public final static int TAG_GETDCCAMOUNT_APPLICATION_PAN = 51500;
    /**
     * This constant has the same value, 51500, as TAG_GETDCCAMOUNT_APPLICATION_PAN, so either
     * constant addresses the same field.
     */
    public final static int TAG_GETDCCAMOUNT_TRACK2_CARD_PAN = 51500;
    public final static int TAG_GETDCCAMOUNT_AUTHORISED_AMOUNT = 51501;
    public final static int TAG_GETDCCAMOUNT_APPLICATION_IDENTIFIER = 51502;
    public final static int TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY= 51503;
    public final static int TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY_EXPONENT = 51504;

    public Thyron_GetDCCAmount_51(byte[] b){
        super(b, PacketType.Thyron_GetDCCAmount, false);
    }

    /**
     * This class defines no getters and no getTagStringCode override, so these tags are read
     * through inherited accessors and labelled by the superclass.
     */
    @Override
    public void buildData() {
        addField(new BigDecimalField(TAG_GETDCCAMOUNT_APPLICATION_PAN,19));
        addFS();
        addField(new BigDecimalField(TAG_GETDCCAMOUNT_AUTHORISED_AMOUNT,12));
        addFS();
        addField(new AlphaField(TAG_GETDCCAMOUNT_APPLICATION_IDENTIFIER,32));
        addFS();
        addField(new LongField(TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY,3));
        addFS();
        addField(new LongField(TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY_EXPONENT,1));
    }

}
