/*
 * Defines the EPOS SignatureVerified packet, number 54, with no data fields: buildData adds
 * nothing and hasResponse returns false.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/*
 * EPOS Signature Verified
 */
public class EPOS_SignatureVerified_54 extends EPOSPacket {

    public EPOS_SignatureVerified_54() {
        super(PacketType.EPOS_SignatureVerified, 54, true);
    }

    @Override
    public void buildData() {
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
