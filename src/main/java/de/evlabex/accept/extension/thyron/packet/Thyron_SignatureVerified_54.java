/*
 * Declares a packet carrying a single signature-verification result under tag 54500, which
 * verifySuccess reads back and getSimpleValueOfMessageForDisplay shows.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_SignatureVerified_54 extends TerminalPacket{
    public static final int TAG_SIGNATUREVERIFIED_RESULT = 54500;

    public Thyron_SignatureVerified_54(byte[] bytes){
        super(bytes, PacketType.Thyron_SignatureVerified,false);
    }

    @Override
    public void buildData(){
        addField(new LongField(TAG_SIGNATUREVERIFIED_RESULT,1));
    }

    /**
     * Only a stored value of exactly 1 counts as success; 0 or any other code returns false.
     */
    public boolean verifySuccess(){
        return  getLong(TAG_SIGNATUREVERIFIED_RESULT) == 1;
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_SIGNATUREVERIFIED_RESULT: {
                return "RESULT";
            }
            default: {
                return super.getTagStringCode(tag);
            }
        }
    }

    @Override
    public String getSimpleValueOfMessageForDisplay() {
        // Walks the inherited fields list and returns the first field with the result tag, as its
        // string followed by getValueDescriptionForTag of that string. If no such field exists, it
        // returns an empty string.
        for(Field f:fields){
            if(TAG_SIGNATUREVERIFIED_RESULT == f.getTag()){
                return f.toString() + getValueDescriptionForTag(f.toString(), f.getTag());
            }
        }
        return "";
    }
}
