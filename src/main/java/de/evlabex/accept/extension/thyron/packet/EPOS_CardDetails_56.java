/*
 * Defines EPOS packet 56 of the card-details type, which adds no data fields to its body and
 * reports that no response is expected.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

public class EPOS_CardDetails_56 extends EPOSPacket {
    public EPOS_CardDetails_56() {
        super(PacketType.EPOS_CardDetails, 56, true);
    }

    @Override
    public void buildData() {

    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
