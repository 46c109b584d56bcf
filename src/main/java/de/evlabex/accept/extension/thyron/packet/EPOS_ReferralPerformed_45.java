/*
 * Defines the EPOS ReferralPerformed packet, number 45, with no data fields: buildData adds
 * nothing and hasResponse returns false.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/*
 * EPOS ReferralPerformed
 */
public class EPOS_ReferralPerformed_45 extends EPOSPacket {

    public EPOS_ReferralPerformed_45() {
        super(PacketType.EPOS_ReferralPerformed, 45, true);
    }

    @Override
    public void buildData() {
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
