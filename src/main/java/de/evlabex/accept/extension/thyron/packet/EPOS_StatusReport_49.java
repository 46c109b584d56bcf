/*
 * Builds the EPOS StatusReport packet, number 49, whose content is the response code passed to the
 * constructor. buildData declares no fields. getTagStringCode names TAG_STATUS_RESPONSE as STATUS
 * and hands any other tag to the base class.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/*
 * EPOS StatusReport
 */
public class EPOS_StatusReport_49 extends EPOSPacket {

    public static final int TAG_STATUS_RESPONSE = 49010;

    public EPOS_StatusReport_49(BasePacket.ResponseCode statusCode) {
        super(PacketType.EPOS_StatusReport, 49, true);
        setResponseCode(statusCode);
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_STATUS_RESPONSE:
                return "STATUS";
        }
        return super.getTagStringCode(tag);
    }

    @Override
    public void buildData() {
    }


    @Override
    public boolean hasResponse() {
        return false;
    }
}
