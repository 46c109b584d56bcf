/*
 * Defines the EPOS StandBy packet, number 13, which has no data fields; it passes false to the
 * base constructor and overrides both hasEnq and hasResponse to return true.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/*
 * EPOS StandBy
 *
 */
public class EPOS_StandBy_13 extends EPOSPacket {

    /**
     * Constructor
     */
    public EPOS_StandBy_13() {
        super(PacketType.EPOS_StandBy, 13, false);
    }

    @Override
    public void buildData() {
    }

    @Override
    public boolean hasEnq() {
        return true;
    }

    @Override
    public boolean hasResponse() {
        return true;
    }
}
