/*
 * Builds the supplementary SignatureVerified packet, which holds a single tag-list field of hex
 * tag strings. Unlike the GoOnline supplement, it leaves the response code untouched in its
 * constructor. Callers append tags through addTag or addAllTags, and both write into the list that
 * getTagList returns for TAG_SIGNATURE_SUP_TAGLIST.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.TagListField;

import java.util.Collection;

/*
 * EPOS Signature Verified Supplementary
 */
public class EPOS_SignatureVerified_Sup_54 extends EPOSPacket {

    public static final int TAG_SIGNATURE_SUP_TAGLIST = 54000;

    public EPOS_SignatureVerified_Sup_54() {
        super(PacketType.EPOS_SignatureVerified_Sup, 54, true);
    }

    @Override
    public void buildData() {
        // The list field is declared with size -1 instead of a fixed count.
        addField(new TagListField(TAG_SIGNATURE_SUP_TAGLIST, -1));
    }

    public void addTag(String tagHex) {
        getTagList(TAG_SIGNATURE_SUP_TAGLIST).add(tagHex);
    }

    public void addAllTags(Collection<String> tagList) {
        getTagList(TAG_SIGNATURE_SUP_TAGLIST).addAll(tagList);
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_SIGNATURE_SUP_TAGLIST:
                // The name is TAG_LIST, the same name the TerminateTransaction supplement uses for
                // its own tag.
                return "TAG_LIST";
        }

        return super.getTagStringCode(tag);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
