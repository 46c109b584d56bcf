/*
 * Builds the EPOS TerminateTransaction packet, number 48, which has no data fields. Its
 * constructor presets the response code to SUCCESS, enforceProcessing returns true and hasResponse
 * returns false.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/*
 * EPOS TerminateTransaction
 */
public class EPOS_TerminateTransaction_48 extends EPOSPacket {

    public EPOS_TerminateTransaction_48() {
        super(PacketType.EPOS_TerminateTransaction, 48, true);

        setResponseCode(BasePacket.ResponseCode.SUCCESS);
    }

    @Override
    public void buildData() {
    }

    @Override
    public boolean enforceProcessing() {
        return true;
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
