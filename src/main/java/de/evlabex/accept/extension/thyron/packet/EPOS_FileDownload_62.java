/*
 * Defines packet 62 that announces a file download. It carries the file name, the file size and a
 * baud-rate field, with addFS between each pair, and it reports that a response is expected.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * Command 62: File Download
 *
 */
public class EPOS_FileDownload_62 extends EPOSPacket {

    public static final int TAG_FILED_FILE_NAME = 62100;
    public static final int TAG_FILED_FILE_SIZE = 62101;
    public static final int TAG_FILED_BAUD_RATE = 62102;

    public EPOS_FileDownload_62(byte[] data, String name) {
        super(PacketType.EPOS_FileDownload, 62, false);
        setValue(TAG_FILED_FILE_NAME, name);
        // Only the array's length is used here; the bytes themselves are not kept by this packet,
        // and the baud-rate field is never set in this class.
        setValue(TAG_FILED_FILE_SIZE, (long) data.length);
    }

    @Override
    public void buildData() {
        // The name goes into an AlphaField of length 32 and the size into a LongField of length 8.
        addField(new AlphaField(TAG_FILED_FILE_NAME, 32));
        addFS();
        addField(new LongField(TAG_FILED_FILE_SIZE, 8));
        addFS();
        addField(new LongField(TAG_FILED_BAUD_RATE, 1));
    }

    @Override
    public boolean hasResponse() {
        return true;
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_FILED_FILE_NAME:
                return "FILED_FILE_NAME";
            case TAG_FILED_FILE_SIZE:
                return "FILED_FILE_SIZE";
            case TAG_FILED_BAUD_RATE:
                return "FILED_BAUD_RATE";
        }
        return super.getTagStringCode(tag);
    }

}
