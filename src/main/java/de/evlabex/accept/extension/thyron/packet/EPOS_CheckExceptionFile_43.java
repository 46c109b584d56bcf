/*
 * Defines EPOS packet 43 for the exception-file check; its body is a single LongField of length 1
 * under tag 43000 that holds the result, and it reports that no response is expected.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * Command 43: Check Exception File
 *
 */
public class EPOS_CheckExceptionFile_43 extends EPOSPacket {

    public static final int TAG_CHECKFILE_RESULT = 43000;

    public EPOS_CheckExceptionFile_43() {
        super(PacketType.EPOS_CheckException, 43, true);
    }

    @Override
    public void buildData() {
        addField(new LongField(TAG_CHECKFILE_RESULT, 1));
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
