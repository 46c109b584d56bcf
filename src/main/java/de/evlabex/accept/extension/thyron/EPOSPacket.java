/*
 * Builds its field list during construction and turns it into bytes with an optional trailing LRC
 * byte. The constructor stores id before calling recreate so the header carries it. build writes
 * each field's bytes and XOR checksum and caches the result for getBytes.
 */
package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.sdk.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class EPOSPacket extends BasePacket {

    int MAX_RESEND_COUNT = 3;
    /**
     * Null until build runs; getBytes returns this cached array and does not rebuild it after
     * fields change.
     */
    byte[] data = null;

    public EPOSPacket(PacketType packetType, long id, boolean hasResponseField, boolean isContactLessOrCashBack, boolean allowPromptingGratuity) {
        super(packetType, hasResponseField, isContactLessOrCashBack, allowPromptingGratuity);
        this.id = id;

        recreate();
    }


    public EPOSPacket(PacketType packetType, long id, boolean hasResponseField) {
        this(packetType, id, hasResponseField, false, false);
    }


    public byte[] getBytes() {
        return data;
    }


    /**
     * Each field's lrc XORs its bytes into the running value, e.g. bytes 0x31 and 0x32 give
     * 0x00^0x31^0x32 = 0x03. A field failure is logged and rethrown as IllegalStateException, and
     * data keeps its previous value.
     */
    public EPOSPacket build() throws IllegalStateException{

        byte lrc = 0;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        for (Field field : fields) {
            try {
                byte[] bytes = field.getBytes();
                lrc = field.lrc(lrc);
                byteArrayOutputStream.write(bytes);
            } catch(Exception ex) {

                L.e(this, "Error while processing field: " + field.getTag()+ " in packet: " + getName(), ex);

                throw  new IllegalStateException("error when building packet");
            }
        }

        try {
            if (hasLRCField()) {
                byteArrayOutputStream.write(new byte[]{lrc});
            }
        } catch (IOException e) {
            L.e(this, "Failed to lrc byte", e);
        }

        this.data = byteArrayOutputStream.toByteArray();

        try {
            byteArrayOutputStream.close();
        } catch(Exception ex) {
        }


        return this;
    }


    /**
     * Clears every field and rebuilds in wire order. Values set only through setValue are lost,
     * while id and SEQ are written again from the instance fields.
     */
    public void recreate() {
        clearFields();

        buildHeader();
        buildData();
        buildConditionalData();
        buildFooter();
    }

    public int getMaxResendCount() {
        return MAX_RESEND_COUNT;
    }


    public abstract boolean hasResponse();


    public boolean hasEnq() {
        return false;
    }

    protected boolean hasLRCField() {
        return true;
    }
}
