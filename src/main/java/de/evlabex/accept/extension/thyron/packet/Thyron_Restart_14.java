/*
 * Declares a restart packet with no fields: buildData adds nothing, so only the PacketType and the
 * true flag passed to the superclass set it apart.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;

public class Thyron_Restart_14 extends TerminalPacket
{
    public Thyron_Restart_14(byte[] b) {
        super(b, PacketType.Thyron_Restart, true);
    }

    @Override
    public void buildData() {

    }
}
