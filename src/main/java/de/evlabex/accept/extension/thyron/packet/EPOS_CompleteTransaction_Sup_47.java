/*
 * Defines the supplementary form of packet 47, which carries a list of tag strings. Its
 * constructor marks it with the SUPPLEMENTATY_NEEDED response code. Callers append tags with
 * addTag or addAllTags, the list field is named SUP_TAGLIST for logging, and no response is
 * expected.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.TagListField;

import java.util.Collection;

public class EPOS_CompleteTransaction_Sup_47 extends EPOSPacket {

    public static final int TAG_COMPLETE_SUP_TAGLIST = 47100;

    public EPOS_CompleteTransaction_Sup_47() {
        super(PacketType.EPOS_CompleteTransaction_Sup, 47, true);
        setResponseCode(BasePacket.ResponseCode.SUPPLEMENTATY_NEEDED);
    }

    @Override
    public void buildData() {
        addField(new TagListField(TAG_COMPLETE_SUP_TAGLIST, -1));
    }

    public void addTag(String tag) {
        // Both adders write into the collection returned by getTagList for the packet's single
        // tag-list field.
        getTagList(TAG_COMPLETE_SUP_TAGLIST).add(tag);
    }

    public void addAllTags(Collection<String> tags) {
        getTagList(TAG_COMPLETE_SUP_TAGLIST).addAll(tags);
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_COMPLETE_SUP_TAGLIST:
                return "SUP_TAGLIST";
        }
        return super.getTagStringCode(tag);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
