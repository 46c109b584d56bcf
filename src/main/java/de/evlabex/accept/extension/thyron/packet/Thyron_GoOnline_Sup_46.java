/*
 * Declares a packet whose only field is a TagListField under tag 46600, built with the -1
 * argument. getTagStringCode names it SUP_TAGLIST and defers any other tag to the superclass.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.TagListField;

public class Thyron_GoOnline_Sup_46 extends TerminalPacket
{
    public static final int TAG_GOONLINE_SUP_TAGLIST = 46600;

    public Thyron_GoOnline_Sup_46(byte[] b) {
        super(b, PacketType.Thyron_GoOnline_Sup, false);
    }

    @Override
    public void buildData() {
        addField(new TagListField(TAG_GOONLINE_SUP_TAGLIST, -1));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag){
            case TAG_GOONLINE_SUP_TAGLIST: return "SUP_TAGLIST";
            default: return super.getTagStringCode(tag);
        }
    }
}
