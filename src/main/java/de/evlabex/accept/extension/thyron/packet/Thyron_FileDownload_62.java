/*
 * Declares a packet holding one result code under tag 62500 and exposes it as a
 * FileDownloadResult; getTagStringCode labels that tag for display.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_FileDownload_62 extends TerminalPacket
{
    public static final int TAG_FILEDOWNLOAD_RESULT = 62500;

    public Thyron_FileDownload_62(byte[] b) {
        super(b, PacketType.Thyron_FileDownload, false);
    }

    @Override
    public void buildData() {
        addField(new LongField(TAG_FILEDOWNLOAD_RESULT, 1));
    }

    /**
     * Casts the stored long to int and maps it through from, so codes outside 0–6 give null.
     */
    public FileDownloadResult getFileDownloadResult(){
        return FileDownloadResult.from((int)getLong(TAG_FILEDOWNLOAD_RESULT));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag){
            case TAG_FILEDOWNLOAD_RESULT: return "FILEDOWNLOAD_RESULT";
            default: return super.getTagStringCode(tag);
        }
    }

    /**
     * Codes run from 0 to 6 with no gaps, and each constant holds its own value rather than
     * relying on ordinal().
     */
    public enum FileDownloadResult {
        READY_TO_RECEIVE(0),
        NOT_ENOUGH_SPACE(1),
        FILE_RECEIVED_OK(2),
        UNABLE_TO_SAVE(3),
        UNABLE_TO_MODIFY_FILE(4),
        TIMEOUT(5),
        BAD_CRC(6);

        private final int value;

        private FileDownloadResult(int v) {
            value = v;
        }

        public int getValue(){
            return value;
        }

        /**
         * Scans values() in declaration order and returns the constant whose value matches, so
         * from(6) gives BAD_CRC; when nothing matches it returns null.
         */
        public static FileDownloadResult from(int v){
            FileDownloadResult[] e = FileDownloadResult.values();
            for(int i=0;i<e.length;i++){
                if(e[i].getValue() == v) return e[i];
            }

            return null;
        }
    }
}
