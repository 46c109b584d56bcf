/*
 * Defines packet 51 for the DCC amount. It carries the authorised amount, the cardholder currency
 * with its exponent, and the exchange rate with its exponent, and it reports that no response is
 * expected.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * Command 51: Get DCC Amount
 */
public class EPOS_GetDCCAmount_51 extends EPOSPacket {

    public static final int TAG_GETDCCAMOUNT_AUTHORISED_AMOUNT = 51000;
    public static final int TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY = 51001;
    public static final int TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY_EXPONENT = 51002;
    public static final int TAG_GETDCCAMOUNT_FOREIGN_EXCHANGE_RATE = 51003;
    public static final int TAG_GETDCCAMOUNT_FOREIGN_EXCHANGE_RATE_EXPONENT = 51004;

    public EPOS_GetDCCAmount_51() {
        super(PacketType.EPOS_GetDCCAmount, 51, true);
    }

    @Override
    public void buildData() {
        // The amount (length 12), currency (length 3) and currency exponent (length 1) run
        // together with no separator; addFS then comes before the rate, and again before the
        // rate's exponent.
        addField(new BigDecimalField(TAG_GETDCCAMOUNT_AUTHORISED_AMOUNT, 12));
        addField(new LongField(TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY, 3));
        addField(new LongField(TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY_EXPONENT, 1));
        addFS();
        addField(new BigDecimalField(TAG_GETDCCAMOUNT_FOREIGN_EXCHANGE_RATE, 12));
        addFS();
        addField(new LongField(TAG_GETDCCAMOUNT_FOREIGN_EXCHANGE_RATE_EXPONENT, 1));
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
