/*
 * Builds the supplementary GoOnline packet, which holds one tag-list field; its response code is
 * set to SUPPLEMENTATY_NEEDED when it is created. Callers fill the list through addTag or
 * addAllTags, both of which append to the list returned by getTagList for
 * TAG_GOONLINE_SUP_TAGLIST.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.TagListField;

import java.util.Collection;

/*
 * EPOS GoOnline supplementary packet
 */
public class EPOS_GoOnline_Sup_46 extends EPOSPacket {

    public static final int TAG_GOONLINE_SUP_TAGLIST = 46100;

    public EPOS_GoOnline_Sup_46() {
        super(PacketType.EPOS_GoOnline_Sup, 46, true);

        setResponseCode(BasePacket.ResponseCode.SUPPLEMENTATY_NEEDED);
    }

    @Override
    public void buildData() {
        // Unlike the fixed-size fields in the other packets, this list is declared with size -1.
        addField(new TagListField(TAG_GOONLINE_SUP_TAGLIST, -1));
    }

    /**
     * Each call appends one hex tag string; duplicates are not filtered here.
     */
    public void addTag(String tagHex) {
        getTagList(TAG_GOONLINE_SUP_TAGLIST).add(tagHex);
    }

    public void addAllTags(Collection<String> tagList) {
        getTagList(TAG_GOONLINE_SUP_TAGLIST).addAll(tagList);
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_GOONLINE_SUP_TAGLIST:
                return "SUP_TAGLIST";
        }

        return super.getTagStringCode(tag);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
