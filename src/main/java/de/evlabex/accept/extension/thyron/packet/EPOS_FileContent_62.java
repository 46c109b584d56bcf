/*
 * Splits a byte array into packet 62 messages, each holding one 1024-byte slice of the data
 * followed by a CRC32 of that slice. The first packet alone also carries an STX header field and
 * the total file length. currentChunk drives everything: buildHeader and buildData consult it to
 * decide which fields exist, and fillData uses it to pick the slice. createNextChunk advances it
 * and calls recreate while bytes remain. A caller fills chunk 0, then repeats createNextChunk and
 * fillData until createNextChunk returns false.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.ByteArrayField;
import de.evlabex.accept.extension.thyron.fields.FieldConstant;
import de.evlabex.accept.extension.thyron.fields.RawField;
import de.evlabex.accept.extension.thyron.fields.RawLongField;

import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Command 62: File Content
 *
 */
public class EPOS_FileContent_62 extends EPOSPacket {

    public static final int CHUNK_SIZE = 1024;

    public static final int TAG_FILECONTENT_LENGTH = 62000;
    public static final int TAG_FILECONTENT_CHUNK = 62001;
    public static final int TAG_FILECONTENT_CRC = 62002;

    final byte[] fileData;
    private final int fileSize;
    /**
     * Index of the chunk the packet currently represents; it starts at 0, and only createNextChunk
     * changes it.
     */
    private int currentChunk = 0;

    /**
     * True while the current chunk's start offset is within the file. For 2500 bytes, chunk 3
     * would start at 3072, which ends the sequence; for 2048 bytes, chunk 2 at 2048 does.
     */
    public boolean hasMoreBytes() {
        return (currentChunk * CHUNK_SIZE) < fileSize;
    }

    @Override
    protected void buildHeader() {
        if (currentChunk == 0) {
            addField(new RawField(1000, false)
                    .setValue(FieldConstant.getValue(FieldConstant.STX)));
        }
    }

    @Override
    protected void buildFooter() {
        addField(new RawLongField(TAG_FILECONTENT_CRC, 4));
    }

    public EPOS_FileContent_62(byte[] data) {
        super(PacketType.EPOS_FleContent, 62, false);
        fileData = data;
        fileSize = data.length;
    }

    public boolean createNextChunk() {
        // The index moves before the bound check, so once this returns false, currentChunk already
        // points one past the last chunk.
        currentChunk++;
        if (!hasMoreBytes()) {
            return false;
        }
        recreate();
        return true;
    }

    public int getCurrentChunk() {
        return currentChunk;
    }

    @Override
    public void buildData() {
        if (currentChunk == 0) {
            addField(new RawLongField(TAG_FILECONTENT_LENGTH, 4));
        }
        addField(new ByteArrayField(TAG_FILECONTENT_CHUNK, -1));
    }

    @Override
    protected boolean hasLRCField() {
        return false;
    }

    public void fillData() {
        if (currentChunk == 0) {
            setValue(TAG_FILECONTENT_LENGTH, (long) fileData.length);
        }
        int start = currentChunk * CHUNK_SIZE;
        int length = CHUNK_SIZE;
        // The last slice may be short: for 2500 bytes, chunk 2 starts at 2048 and copies 452 bytes
        // instead of 1024.
        if ((fileData.length - start) < length) {
            length = fileData.length - start;
        }
        byte[] target = new byte[length];
        System.arraycopy(fileData, start, target, 0, length);
        setValue(TAG_FILECONTENT_CHUNK, target);

        // The checksum covers only this chunk's bytes, not the whole file.
        Checksum crc32 = new CRC32();
        crc32.update(target, 0, target.length);
        setValue(TAG_FILECONTENT_CRC, crc32.getValue());
    }

    @Override
    public int getMaxResendCount() {
        return 1;
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_FILECONTENT_LENGTH:
                return "FILECONTENT_LENGTH";
            case TAG_FILECONTENT_CHUNK:
                return "FILECONTENT_CHUNK";
            case TAG_FILECONTENT_CRC:
                return "FILECONTENT_CRC";
        }
        return super.getTagStringCode(tag);
    }
}
