/*
 * Declares a packet with a single application identifier field under tag 42500 and labels that tag
 * APP_IDENTIFIER, while any other tag falls through to the superclass label. No getter is defined,
 * so callers read the field through inherited accessors.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;

public class Thyron_GetTransactionAppData_42 extends TerminalPacket
{
    public final static int TAG_GETAPP_APP_IDENTIFIER = 42500;

    public Thyron_GetTransactionAppData_42(byte[] b) {
        super(b, PacketType.Thyron_GetTransactionAppData, false);
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag)
        {
            case TAG_GETAPP_APP_IDENTIFIER:
                return "APP_IDENTIFIER";
            default:
                return super.getTagStringCode(tag);
        }
    }

    @Override
    public void buildData() {
        addField(new AlphaField(TAG_GETAPP_APP_IDENTIFIER, 32));
    }
}
