package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.sdk.util.emv.BERTLV;
import de.evlabex.accept.sdk.util.emv.EMVUtil;
import de.evlabex.accept.sdk.util.emv.EmvTag;
import de.evlabex.accept.sdk.util.emv.EmvUtils;
import de.evlabex.accept.sdk.util.emv.TagValueType;

/**
 * Decodes string tag values into BERTLV objects according to the tag value type.
 */
public final class ThyronBERTLVDecoder {
    /**
     * Only static helpers; no instances.
     */
    private ThyronBERTLVDecoder() {}

    /**
     * Returns the tag as a 4 character hex string; one-byte tags are padded with "00".
     */
    public static String encodeTagInfo(EmvTag tag) {
        // it will be 4 hex digits
        StringBuilder tlv = new StringBuilder();
        if(tag == null) {
            throw new NullPointerException("Trying to pass null tag");
        }

        // Get the tag bytes, convert them to hex, pad one-byte tags with "00"
        byte[] tagByte = tag.getTagBytes();

        if( tagByte.length != 1 && tagByte.length != 2 ) {
            throw new IllegalStateException("Length of EMV Tag bytes is not 1 or 2");
        }

        // One-byte tags are padded on the right, so tag byte 82 gives "8200", not "0082".
        if( tagByte.length == 1 ) {
            tlv.append(EmvUtils.byte2Hex(tagByte[0]));
            tlv.append('0').append('0');
        }

        else {
            tlv.append(EmvUtils.byte2Hex(tagByte[0]));
            tlv.append(EmvUtils.byte2Hex(tagByte[1]));
        }

        return tlv.toString();
    }

    /**
     * Decode the EMV tag data. Checks the tag value type and decode the data accordingly
     */
    public static BERTLV decodeTag(String bertlvData, EmvTag emvTag) throws IllegalArgumentException {
        // An empty string returns null rather than a zero-length TLV, so callers must handle null.
        if(bertlvData == null) {
            throw new IllegalArgumentException("Trying to pass NULL value object to decodeTag");
        }
        else if(emvTag == null) {
            throw new IllegalArgumentException("Trying to pass NULL tag object to decodeTag");
        }
        else if(bertlvData.length() == 0){
            return null;
        }

        byte[] value;
        // BINARY and DOL values are hex text, so "0A1B" becomes 2 bytes.
        if( emvTag.getValueType() == TagValueType.BINARY || emvTag.getValueType() == TagValueType.DOL ) {
            value = EmvUtils.fromHexString(bertlvData);
            return new BERTLV(emvTag, value.length, EMVUtil.encodeTagLength(value.length), value   );
        }

        else if( emvTag.getValueType() == TagValueType.TEXT ){
            // get array of bytes of the value
            value = bertlvData.getBytes();
            // create single tag value
            return new BERTLV(emvTag, value.length, EMVUtil.encodeTagLength(value.length), value );
        }
        else if( emvTag.getValueType() == TagValueType.MIXED ){
            // get array of bytes of the value
            value = bertlvData.getBytes();
            // create single tag value
            return new BERTLV(emvTag, value.length, EMVUtil.encodeTagLength(value.length), value );
        }

        else if(emvTag.getValueType() == TagValueType.NUMERIC) {
            // get array of bytes of the value
            byte[] numData = bertlvData.getBytes();
            StringBuilder sb = new StringBuilder(numData.length /2);
            int i=0;

            // pad odd length with a leading '0' so the digits form whole bytes
            if( (numData.length % 2 ) == 1 ){
                // The value is packed two digits per byte. "123" becomes "0123", which gives bytes
                // 01 23 and length 2.
                sb.append('0');
            }

            while( i< numData.length ){

                if( (numData[i] >= '0' && numData[i] <= '9') ){
                    sb.append( (char) numData[i] );
                }else{
                    // Any non-digit rejects the whole value before any bytes are built.
                    throw new IllegalArgumentException("Numeric tag contains text: ("+bertlvData+") /" + EmvUtils.byteArrayToHexString( numData ));
                }
                i ++;
            }

            value = EmvUtils.fromHexString( sb.toString() );
            return new BERTLV(emvTag, value.length, EMVUtil.encodeTagLength( value.length ), value);
        }
        else  {
            // Any value type not handled above is rejected.
            throw new IllegalArgumentException("Trying to decode BERTLV of type " + emvTag.getValueType());
        }
    }
}
