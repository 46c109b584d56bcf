/*
 * Builds the supplementary TerminateTransaction packet, which holds one tag-list field of hex tag
 * strings under TAG_TERMINATE_SUP_TAGLIST. addTag appends a single string and addAllTags appends a
 * whole collection; both go through getTagList. The constructor does not set a response code.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.TagListField;

import java.util.Collection;

/*
 * EPOS TerminateTransaction Sup
 */
public class EPOS_TerminateTransaction_Sup_48 extends EPOSPacket {

    public static final int TAG_TERMINATE_SUP_TAGLIST = 48000;

    public EPOS_TerminateTransaction_Sup_48() {
        super(PacketType.EPOS_TerminateTransaction_Sup, 48, true);
    }

    @Override
    public void buildData() {
        // Declared with size -1, like the other supplementary tag lists.
        addField(new TagListField(TAG_TERMINATE_SUP_TAGLIST, -1));
    }

    public void addTag(String tagHex) {
        getTagList(TAG_TERMINATE_SUP_TAGLIST).add(tagHex);
    }

    public void addAllTags(Collection<String> tagList) {
        getTagList(TAG_TERMINATE_SUP_TAGLIST).addAll(tagList);
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_TERMINATE_SUP_TAGLIST:
                return "TAG_LIST";
        }
        return super.getTagStringCode(tag);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
