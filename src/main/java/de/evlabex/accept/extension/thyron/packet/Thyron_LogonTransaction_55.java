/*
 * Declares a packet with an amount, a masked card PAN, an encrypted card PAN with its DUKPT key
 * serial, and the card's expiry date, start date and issue number, under tags starting at 55500.
 * No getters or label override are defined.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_LogonTransaction_55 extends TerminalPacket{
    public static final int TAG_LOGONTRANSACTION_Amount = 55500;
    public static final int TAG_LOGONTRANSACTION_Masked_Card_PAN = 55501;
    public static final int TAG_LOGONTRANSACTION_Encrypted_Card_PAN  = 55502;

    public static final int TAG_LOGONTRANSACTION_DUKPT_Key_Serial = 55503;
    public static final int TAG_LOGONTRANSACTION_Number = 55504;
    public static final int TAG_LOGONTRANSACTION_Card_Expiry_Date = 55505;
    public static final int TAG_LOGONTRANSACTION_Card_Start_Date = 55506;
    public static final int TAG_LOGONTRANSACTION_Card_Issue_Number = 55507;

    public Thyron_LogonTransaction_55(byte[] b) {
        super(b, PacketType.Thyron_LogonTransaction, false);
    }

    @Override
    public void buildData() {
        addField(new BigDecimalField(TAG_LOGONTRANSACTION_Amount,12));
        addFS();
        addField(new BigDecimalField(TAG_LOGONTRANSACTION_Masked_Card_PAN,19));
        addFS();
        // Only the encrypted PAN and its key serial are joined by addUS(); every other pair of
        // neighbouring fields is divided by addFS().
        addField(new AlphaField(TAG_LOGONTRANSACTION_Encrypted_Card_PAN,2048));
        addUS();
        addField(new AlphaField(TAG_LOGONTRANSACTION_DUKPT_Key_Serial,20));
        addFS();
        // The date and issue-number fields are LongFields, while the amount and the masked PAN use
        // BigDecimalField.
        addField(new LongField(TAG_LOGONTRANSACTION_Card_Expiry_Date,4));
        addFS();
        addField(new LongField(TAG_LOGONTRANSACTION_Card_Start_Date,4));
        addFS();
        addField(new LongField(TAG_LOGONTRANSACTION_Card_Issue_Number,2));
    }


}
