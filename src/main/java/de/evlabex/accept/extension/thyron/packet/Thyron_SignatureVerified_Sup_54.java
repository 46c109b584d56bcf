/*
 * Describes a packet that carries one tag-list field under tag 54600; buildData registers that
 * field and getTagStringCode labels it TAG_LIST, passing every other tag on to TerminalPacket.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.TagListField;

public class Thyron_SignatureVerified_Sup_54 extends TerminalPacket
{
	public static final int TAG_SIGNATURE_SUP_TAGLIST = 54600;
	
	public Thyron_SignatureVerified_Sup_54(byte[] data)
	{
		super(data, PacketType.Thyron_SignatureVerified_Sup, false);
	}

	@Override
	public void buildData()
	{
		addField(new TagListField(TAG_SIGNATURE_SUP_TAGLIST, -1));
	}
	
	@Override
	public String getTagStringCode(int tag)
	{
		switch(tag)
		{
		case TAG_SIGNATURE_SUP_TAGLIST: 
			return "TAG_LIST";
		default: 
			return super.getTagStringCode(tag);
		}
	}

}
