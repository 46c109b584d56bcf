/*
 * Declares a packet holding a reader-capabilities field and then, after an addFS() call, two flags
 * for secure mode and secure-mode PIN, under tags 12500–12502. getTagStringCode labels each of the
 * three tags.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_Initialization_12 extends TerminalPacket
{
    public static final int TAG_INIT_READER_CAPABILITIES = 12500;
    public static final int TAG_INIT_SECURE_MODE = 12501;
    public static final int TAG_INIT_SECURE_MODE_PIN = 12502;

    public Thyron_Initialization_12(byte[] b) {
        // Passes true as the third constructor argument, like the restart and get-information
        // packets, and uses the PacketType Thyron_Initialize.
        super(b, PacketType.Thyron_Initialize, true);
    }

    @Override
    public void buildData() {

        addField(new AlphaField(TAG_INIT_READER_CAPABILITIES, 2));
        addFS();
        // The two flags follow each other with no addFS() between them.
        addField(new LongField(TAG_INIT_SECURE_MODE, 1));
        addField(new LongField(TAG_INIT_SECURE_MODE_PIN, 1));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag)
        {
            case TAG_INIT_READER_CAPABILITIES:
                return "READER_CAPABILITIES";
            case TAG_INIT_SECURE_MODE:
                return "SECURE_MODE";
            case TAG_INIT_SECURE_MODE_PIN:
                return "SECURE_MODE_PIN";
            default:
                return super.getTagStringCode(tag);
        }
    }
}
