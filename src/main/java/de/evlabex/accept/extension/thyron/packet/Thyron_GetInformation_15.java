/*
 * Declares a packet carrying a serial number under tag 15500, followed directly by a version
 * string under 15501 with no addFS() between them; getTagStringCode labels the two tags SERIAL and
 * VERSION.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_GetInformation_15 extends TerminalPacket
{
    public static final int TAG_GI_SERIAL = 15500;
    public static final int TAG_GI_VERSION = 15501;


    public Thyron_GetInformation_15(byte[] b) {
        // Passes true as the third constructor argument, as the initialization and restart packets
        // also do; most other packets here pass false.
        super(b, PacketType.Thyron_GetInformation, true);
    }

    @Override
    public void buildData() {
        addField(new LongField(TAG_GI_SERIAL, 8));
        addField(new AlphaField(TAG_GI_VERSION, -1));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag)
        {
            case TAG_GI_SERIAL:
                return "SERIAL";
            case TAG_GI_VERSION:
                return "VERSION";
            default:
                return super.getTagStringCode(tag);
        }
    }
}
