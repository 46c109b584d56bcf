/*
 * Defines a packet of type Thyron_StandBy whose buildData registers no fields, so it has nothing
 * to parse or print.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;

public class Thyron_StandBy_13 extends TerminalPacket
{
	public Thyron_StandBy_13(byte[] data)
	{
		super(data, PacketType.Thyron_StandBy, true);
	}
	
	@Override
	public void buildData()
	{
		//StandBy is empty
	}
}
