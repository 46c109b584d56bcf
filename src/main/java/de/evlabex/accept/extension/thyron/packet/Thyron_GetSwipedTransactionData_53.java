/*
 * Declares a packet holding swiped-card track data: a masked track 2, an encrypted track 2 and a
 * KSN, joined by addUS() calls rather than addFS(). Three getters return each value as a string by
 * tag, and getTagStringCode supplies the display labels.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;

public class Thyron_GetSwipedTransactionData_53 extends TerminalPacket
{
    public static final int TAG_GET_SWIPED_MASKED_TRACK2 = 53500;
    public static final int TAG_GET_SWIPED_ENCRYPTED_TRACK2 = 53501;
    public static final int TAG_GET_SWIPED_KSN = 53502;

    public Thyron_GetSwipedTransactionData_53(byte[] b) {
        super(b, PacketType.Thyron_GetSwipedTransactionData, false);
    }

    @Override
    public void buildData() {
        addField(new AlphaField(TAG_GET_SWIPED_MASKED_TRACK2, 40));
        addUS();
        addField(new AlphaField(TAG_GET_SWIPED_ENCRYPTED_TRACK2, 2048));
        addUS();
        addField(new AlphaField(TAG_GET_SWIPED_KSN, 20));

    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_GET_SWIPED_MASKED_TRACK2: return "SWIPED_MASKED_TRACK2";
            case TAG_GET_SWIPED_ENCRYPTED_TRACK2: return "SWIPED_ENCRYPTED_TRACK2";
            case TAG_GET_SWIPED_KSN: return "SWIPED_KSN";

            default: return super.getTagStringCode(tag);
        }
    }

    /**
     * Each getter passes its tag to the inherited getString, so these tags must match the ones
     * used in buildData.
     */
    public String getMaskedTrack2()
    {
        return getString(TAG_GET_SWIPED_MASKED_TRACK2);
    }

    public String getEncryptedTrack2()
    {
        return getString(TAG_GET_SWIPED_ENCRYPTED_TRACK2);
    }

    public String getKSN()
    {
        return getString(TAG_GET_SWIPED_KSN);
    }
}
