/*
 * Defines packet 15 of the get-information type; it adds no data fields and reports that a
 * response is expected.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

public class EPOS_GetInformation_15 extends EPOSPacket {
    public EPOS_GetInformation_15() {
        super(PacketType.EPOS_GetInformation, 15, false);
    }

    @Override
    public void buildData() {
    }

    @Override
    public boolean hasResponse() {
        return true;
    }
}
