/*
 * Callback that receives a packet of type T, a BasePacket subclass.
 */
package de.evlabex.accept.extension.thyron;

public interface PacketListener<T extends BasePacket> {
    void onPacketReceived(T packet);
}
