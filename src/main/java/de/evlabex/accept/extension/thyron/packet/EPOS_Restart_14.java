/*
 * Defines the EPOS Restart packet, number 14, which has no data fields, passes false to the base
 * constructor and returns true from hasResponse.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/*
 * EPOS Restart
 */
public class EPOS_Restart_14 extends EPOSPacket {

    /**
     * Constructor
     */
    public EPOS_Restart_14() {
        super(PacketType.EPOS_Restart, 14, false);
    }

    @Override
    public void buildData() {
    }

    @Override
    public boolean hasResponse() {
        return true;
    }
}
