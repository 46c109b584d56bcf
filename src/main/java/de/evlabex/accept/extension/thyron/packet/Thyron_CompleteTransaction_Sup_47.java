/*
 * Declares a packet whose whole payload is a single TagListField under tag 47600, built with the
 * -1 argument in buildData. getTagStringCode labels that tag COMPLETE_SUP_TAGLIST and hands every
 * other tag to the superclass.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.TagListField;

public class Thyron_CompleteTransaction_Sup_47 extends TerminalPacket
{
    public static final int TAG_COMPLETE_SUP_TAGLIST = 47600;

    public Thyron_CompleteTransaction_Sup_47(byte[] b) {
        super(b, PacketType.Thyron_CompleteTransaction_Sup, false);
    }

    @Override
    public void buildData() {
        addField(new TagListField(TAG_COMPLETE_SUP_TAGLIST, -1));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag){
            case TAG_COMPLETE_SUP_TAGLIST: return "COMPLETE_SUP_TAGLIST";
            default: return super.getTagStringCode(tag);
        }
    }
}
