/*
 * Defines the EPOS LogonTransaction packet, number 55, which carries no data fields: buildData
 * adds nothing and hasResponse returns false.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/*
 * EPOS LogonTransaction
 */
public class EPOS_LogonTransaction_55 extends EPOSPacket {

    public EPOS_LogonTransaction_55() {
        super(PacketType.EPOS_LogonTransaction, 55, true);
    }

    @Override
    public void buildData() {
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
