/*
 * Declares a packet with a referral authorisation code and a referral result, each preceded by an
 * addFS() call.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_ReferralPerformed_45 extends TerminalPacket{
    public static final int TAG_REFERRALPERFORMED_REFERRAL_AUTH_CODE = 45500;
    public static final int TAG_REFERRALPERFORMED_REFERRAL_RESULT = 45501;

    public Thyron_ReferralPerformed_45(byte[] b) {
        super(b, PacketType.Thyron_ReferralPerformed, false);
    }

    @Override
    public void buildData() {
        // the packet data starts with a field separator
        addFS();
        // The literal tags 45500 and 45501 equal TAG_REFERRALPERFORMED_REFERRAL_AUTH_CODE and
        // TAG_REFERRALPERFORMED_REFERRAL_RESULT, so lookups by those constants find these fields.
        addField(new AlphaField(45500,9));
        addFS();
        addField(new LongField(45501,1));
    }
}
