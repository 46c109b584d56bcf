/*
 * Declares a packet with an application identifier, an advice-required flag, a gratuity amount,
 * and an encrypted PIN paired with a DUKPT key serial number, under tags 46500–46504.
 * getTagStringCode maps each tag to its label. No typed getters exist here, so values are read
 * through inherited accessors.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_GoOnline_46 extends TerminalPacket
{
    public final static int TAG_GOONLINE_APPLICATION_IDENTIFIER = 46500;
    public final static int TAG_GOONLINE_ADVICE_REQUIRED = 46501;
    public final static int TAG_GOONLINE_GRATUITY_AMOUNT = 46502;
    public final static int TAG_GOONLINE_ENCRYPTED_PIN = 46503;
    public final static int TAG_GOONLINE_DUKPT_KEY_SERIAL_NUMBER = 46504;

    public Thyron_GoOnline_46(byte[] b) {
        super(b, PacketType.Thyron_GoOnline, false);
    }

    @Override
    public void buildData() {
        // addFS() calls divide the first four groups, while the PIN and its key serial number are
        // joined by addUS(), the same pattern the swiped-card packets use for a value and its KSN.
        addField(new AlphaField(TAG_GOONLINE_APPLICATION_IDENTIFIER, 32));
        addFS();
        addField(new LongField(TAG_GOONLINE_ADVICE_REQUIRED, 1));
        addFS();
        addField(new BigDecimalField(TAG_GOONLINE_GRATUITY_AMOUNT, 12));
        addFS();
        addField(new AlphaField(TAG_GOONLINE_ENCRYPTED_PIN, 16));
        addUS();
        addField(new AlphaField(TAG_GOONLINE_DUKPT_KEY_SERIAL_NUMBER, 20));

    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag)
        {
            case TAG_GOONLINE_APPLICATION_IDENTIFIER:
                return "APPLICATION_IDENTIFIER";
            case TAG_GOONLINE_ADVICE_REQUIRED:
                return "ADVICE_REQUIRED";
            case TAG_GOONLINE_GRATUITY_AMOUNT:
                return "GRATUITY_AMOUNT";
            case TAG_GOONLINE_ENCRYPTED_PIN:
                return "ENCRYPTED_PIN";
            case TAG_GOONLINE_DUKPT_KEY_SERIAL_NUMBER:
                return "DUKPT_KEY_SERIAL_NUMBER";
            default:
                return super.getTagStringCode(tag);
        }
    }
}
