/*
 * Declares a packet with one alphanumeric field, the application identifier under tag 50500. No
 * getter or label override is defined here, so reading and naming that tag rely on inherited
 * TerminalPacket behaviour.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;

public class Thyron_GetCashbackAmount_50 extends TerminalPacket {
    public final static int TAG_GETCASHBACKAMOUNT_APPLICATION_IDENTIFIER = 50500;

    public Thyron_GetCashbackAmount_50(byte[] b) {
        super(b, PacketType.Thyron_GetCashbackAmount, false);
    }

    @Override
    public void buildData() {
        addField(new AlphaField(TAG_GETCASHBACKAMOUNT_APPLICATION_IDENTIFIER, 32));
    }
}
