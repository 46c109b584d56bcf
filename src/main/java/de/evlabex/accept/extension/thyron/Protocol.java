package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.extension.thyron.fields.FieldConstant;
import de.evlabex.accept.extension.thyron.hardware.DataReader;
import de.evlabex.accept.extension.thyron.hardware.bt.Bluetooth;
import de.evlabex.accept.extension.thyron.packet.EPOS_StandBy_13;
import de.evlabex.accept.extension.thyron.packet.Thyron_StatusReport_49;
import de.evlabex.accept.sdk.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Protocol class handles the communication with the EPOS device.
 * Data is sent through a ProtocolDelegate and received via onDataRead.
 */
public class Protocol implements DataReader {
    /**
     * Each message carries a sequence number; SEQ = 9 below relies on the wrap in send() to
     * restart at 1.
     */
    private static String TAG = "Protocol";

    /**
     * A Protocol delegate that will be use to send data
     */
    public interface ProtocolDelegate {
        void onDataSend(byte[] data);
    }

    /**
     * The three states of the protocol
     */
    enum ProtocolState {
        IDLE, /** waiting for command **/
        WAITING_FOR_ACK, /** packet sent, waiting for ACK **/
        WAITING_FOR_RESPONSE
        /** ACK received, waiting for the response packet **/
    }

    // A sequence number is used to identify each message during a transaction.
    private int SEQ = 1;

    //Delegate to send data
    ProtocolDelegate delegate = null;

    // Keep track of the last packet
    EPOSPacket curPacket = null;
    TerminalPacket lastTerminalPacket = null;
    ProtocolState state = ProtocolState.IDLE;
    // Packet retry limit
    int retryCount = 0;
    int MAX_RETRY = 3;
    // number of NAKs sent
    int NAK_Counter = 0;

    /**
     * Keyed by PacketType.toString(), so each packet type has at most one listener.
     */
    HashMap<String, PacketListener<?>> listeners = new HashMap<>();
    private boolean started = false;
    private boolean communicationHeld = false;

    public boolean sendGetInfo15AfterStandBy13 = false;
    /**
     * Filled elsewhere while communication is held, and flushed in order when it resumes.
     */
    private List<byte[]> backlogPackets = new LinkedList<>();

    /**
     * Three timers used by the Protocol class
     */
    private Timer timerA, timerB, timerC;

    ByteArrayOutputStream stream;

    /**
     * Constructor
     *
     * @param delegate The delegate to use to send data
     */
    public Protocol(ProtocolDelegate delegate) {
        this.delegate = delegate;
        timerA = new Timer();
        timerB = new Timer();
        timerC = new Timer();
        stream = new ByteArrayOutputStream();
    }

    public boolean isCommunicationStopped() {
        return communicationHeld;
    }

    /**
     * Holds or resumes the communication. On resuming, the backlogged
     * packets are sent to the delegate.
     *
     * @param stopped whether the communication should be stopped
     */
    public void setCommunicationStopped(boolean stopped) {
        // Repeating the current value is a no-op, so the backlog is flushed only on a real
        // transition to resumed.
        if (stopped == communicationHeld) {
            return;
        }
        communicationHeld = stopped;

        if (!communicationHeld) {
            synchronized (this) {
                if (delegate != null) {
                    for (byte[] bytes : backlogPackets) {
                        delegate.onDataSend(bytes);
                    }
                }
            }
            // Cleared even when no delegate was set, so a backlog held without a delegate is
            // discarded.
            backlogPackets.clear();
        }
    }

    /**
     * Stops all timers
     */
    public void terminate() {
        cancelTimerA();
        cancelTimerB();
        cancelTimerC();
    }

    /**
     * Marks whether the protocol is started. While not started, packets
     * with a response field are sent with the response code ABORT.
     *
     * @param started whether the protocol is started
     */
    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Clears current packet
     */
    public void clearMessages() {
        curPacket = null;
    }

    /**
     * Set a delegate to the protocol class that will be send data
     *
     * @param delegate A delegate implementing ProtocolDelegate that has a method
     *                 onDataSend(byte [] data)
     */
    public void setProtocolDelegate(ProtocolDelegate delegate) {
        synchronized (this) {
            this.delegate = delegate;
        }
    }

    /**
     * Indicates to the epos that the connection procedure has begun
     */
    public synchronized void startConnection(boolean ignoreRunningStandby) {
        // Message code 13 is StandBy; ignoreRunningStandby forces a restart anyway.
        if (! ignoreRunningStandby && curPacket != null && curPacket.id == 13L) {
            // a running StandBy_13 is not interrupted
            L.e(TAG, "Protocol skipped startConnection because StandBy_13 running");
            return;
        }
        // reset the protocol
        stream.reset();
        cancelTimerA();
        cancelTimerB();
        cancelTimerC();
        curPacket = null;
        // Send() resets SEQ to 1 for a new group, and a same-group increment gives (9 + 1) % 10 =
        // 0, which is clamped to 1. Either way StandBy_13 goes out with SEQ 1.
        SEQ = 9; // start with 1

        L.e(TAG, "Protocol start >>>>>>>>>>> send StandBy_13");
        if( ignoreRunningStandby ) {
            // A forced restart does not chain a GetInformation_15 after the StandBy.
            sendGetInfo15AfterStandBy13 = false;
        }
        send(new EPOS_StandBy_13());
    }

    /**
     * Handles incoming data from EPOS device
     *
     * @param data All data to be read or a part of it
     */
    private void read(byte[] data) {
        try {
            // Bytes accumulate across calls, because a frame may arrive in several chunks.
            stream.write(data);
        } catch (IOException e) {
            L.e(TAG, "failed to write to stream", e);
        }

        byte[] d = stream.toByteArray();

        L.v(TAG, "READ bytes:\n" + Bluetooth.printBytes(d) + "\n");

        int endOffset;
        // Device should be waiting for an ACk
        if (state == ProtocolState.WAITING_FOR_ACK) {

            // ACK is checked before NAK, and NAK before EOT, so when several are present only the
            // first in this order is handled.
            int readACKIdx = findIndex(d, FieldConstant.getValue(FieldConstant.ACK));
            int readNAKIdx = findIndex(d, FieldConstant.getValue(FieldConstant.NAK));
            int readEOTIdx = findIndex(d, FieldConstant.getValue(FieldConstant.EOT));

            if (readACKIdx < 0 && readNAKIdx < 0 && readEOTIdx < 0) {
                // clear buffer if there is no ACK character, NAK character or EOT character
                stream.reset();
            } else {
                cancelTimerA();
            }

            if (readACKIdx >= 0) {
                // ACK received
                // clear the buffer
                stream.reset();

                byte[] newBytes = null;

                // Any bytes after the ACK may already be the response frame. They are re-read
                // after dispatch, when the state is WAITING_FOR_RESPONSE or IDLE.
                if (d.length > 1) {
                    newBytes = new byte[d.length - (readACKIdx + 1)];
                    System.arraycopy(d, readACKIdx + 1,
                            newBytes, 0, newBytes.length);
                }
                if (curPacket != null && curPacket.hasResponse()) {
                    // wait for a response packet
                    state = ProtocolState.WAITING_FOR_RESPONSE;
                    startTimerA(curPacket);
                } else {
                    state = ProtocolState.IDLE;
                }

                if (curPacket != null) {
                    curPacket.setSuccess(true);
                }

                if (curPacket != null) {
                    dispatchPacket(curPacket);
                }

                if (newBytes != null) {
                    // do another read operation (packet awaiting in buffer)
                    read(newBytes);
                }
            } else if (readNAKIdx >= 0) {
                // NAK received
                // resend packet awaiting an ACK
                stream.reset();
                // Resend() calls send(), which requires the state to be IDLE or
                // WAITING_FOR_RESPONSE.
                state = ProtocolState.IDLE;
                L.d(TAG, "resend during WAITING_FOR_ACK");
                resend(curPacket);

            } else if (readEOTIdx >= 0) {
                // EOT received (error is occurred)
                // fail last packet
                L.i(TAG, "Got eot. terminating transmission.");
                byte[] newBytes = null;
                stream.reset();
                if (d.length > 1) {
                    newBytes = new byte[d.length - (readEOTIdx + 1)];
                    System.arraycopy(d, readEOTIdx + 1,
                            newBytes, 0, newBytes.length);
                }
                if (curPacket != null) {
                    curPacket.setSuccess(false);
                }
                state = ProtocolState.IDLE;

                if (curPacket != null) {
                    dispatchPacket(curPacket);
                }
                if (newBytes != null) {
                    // do another read operation (packet awaiting in buffer). A frame that came in
                    // with the EOT is read as idle, so it is acknowledged and dispatched and the
                    // terminal can finish.
                    read(newBytes);
                }
            }
        } else if (state == ProtocolState.IDLE || state == ProtocolState.WAITING_FOR_RESPONSE) {
            // wait for a packet

            cancelTimerB();

            final int readSTXIdx = findIndex(d, FieldConstant.getValue(FieldConstant.STX));
            // A frame is STX ... ETX plus one LRC byte, so ETX in last position means the LRC has
            // not arrived yet.
            endOffset = findIndex(d, FieldConstant.getValue(FieldConstant.ETX));
            // if no ETX or ETX is the last element read again
            if (endOffset < 0 ||
                    endOffset == d.length - 1) {
                // clear the buffer if nothing more arrives within 500 ms
                timerB.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (Protocol.this) {
                            stream.reset();
                        }
                    }
                }, 500);
                return;
            }
            if (endOffset > 0 && readSTXIdx >= 0) {
                cancelTimerB();
                // there is a start char and end char,  thus a packet
                if (readSTXIdx > 0) {
                    // drop everything before the start char
                    d = stripFirst(readSTXIdx, d);
                }
                endOffset = findIndex(d, FieldConstant.getValue(FieldConstant.ETX));
                // A frame needs ETX plus one LRC byte; for example, ETX at index 7 needs at least
                // 9 bytes.
                if (endOffset < 0 || endOffset + 2 > d.length) {
                    // the packet is not complete yet, keep the bytes from the start char on
                    stream.reset();
                    stream.write(d, 0, d.length);
                    return;
                }
                // Bytes after the LRC are dropped when the buffer is reset below.
                byte[] newBytes = new byte[endOffset + 2];
                System.arraycopy(d, 0, newBytes, 0, newBytes.length);
                stream.reset();
                if (isValid(newBytes)) {
                    // succesfully received all the packet
                    // parse the packet
                    TerminalPacket responsePacket;
                    try {
                        responsePacket = TerminalPacket.fromData(newBytes);
                    } catch (IndexOutOfBoundsException e) {
                        L.e(TAG, "failed to parse packet", e);
                        responsePacket = null;
                    }
                    try {
                        // A null packet throws here and is logged as "n/a" by the catch.
                        if( responsePacket.getType() == PacketType.Thyron_StatusReport ){
                            L.addToBuffer( " <- " + responsePacket.getType().toString() + " (" + ((Thyron_StatusReport_49)responsePacket).getStatusValue().toString() +")" );
                        } else {
                            L.addToBuffer( " <- " + responsePacket.getType().toString() );
                        }
                    } catch (Exception ex) {
                        L.addToBuffer( " <- n/a" );
                    }
                    L.addToBuffer( "READ:\n" + Bluetooth.printBytes(newBytes) + "\n " );
                    if (responsePacket != null) {
                        cancelTimerA();
                        // Outside WAITING_FOR_RESPONSE every valid frame is treated as
                        // unsolicited: it is acknowledged and dispatched.
                        if (state == ProtocolState.WAITING_FOR_RESPONSE) {
                            // got the response packet after sending an ACK
                            if ((curPacket != null && responsePacket.getMessageCode() == curPacket.getMessageCode()) || responsePacket.enforceProcessing()) {
                                cancelTimerC();
                                if (!responsePacket.enforceProcessing()) {
                                    L.d(TAG, "packet response: " + responsePacket.getResponse());
                                    switch (responsePacket.getResponse()) {
                                        case ABORT:
                                            // Resend
                                            L.d(TAG, "resend during WAITING_FOR_RESPONSE / abort");
                                            resend(curPacket);
                                            break;
                                        case PROCESS_FAILURE:
                                            // Resend
                                            L.d(TAG, "resend during WAITING_FOR_RESPONSE / process failure");
                                            resend(curPacket);
                                            break;
                                        case SUCCESS:
                                            // Send ACK
                                            responsePacket.setSuccess(true);
                                            dispatchTerminalPacket(responsePacket);
                                            break;
                                        // Other response codes get no ACK and leave the state at
                                        // WAITING_FOR_RESPONSE.
                                        default:
                                            break;
                                    }
                                } else {
                                    responsePacket.setSuccess(true);
                                    dispatchTerminalPacket(responsePacket);
                                }
                            } else {
                                L.d(TAG, "resend during WAITING_FOR_RESPONSE");
                                resend(curPacket);
                            }
                        } else {
                            responsePacket.setSuccess(true);
                            dispatchTerminalPacket(responsePacket);
                        }
                    }
                } else if (NAK_Counter >= 3) {
                    // invalid checksum three times: fail the current packet
                    if (curPacket != null) {
                        curPacket.setSuccess(false);
                    }
                    // The NAK counter is reset here even when curPacket is null.
                    dispatchPacket(curPacket);
                } else {
                    // invalid checksum: ask for the packet again
                    sendNAK();
                }
            } else {
                cancelTimerB();
                stream.reset();
            }

        }
    }

    /**
     * Analyzes if the current and last packet are of the same group,
     * as per names.
     */
    protected boolean sameGroup() {
        // Two packets are in the same group when their names end in the same two characters,
        // compared without case, for example two names ending in "46". Names shorter than two
        // characters throw StringIndexOutOfBoundsException.
        if (lastTerminalPacket == null)
            return false;

        if (curPacket == null)
            return false;

        String lastPacketName = lastTerminalPacket.getName();
        int len = lastPacketName.length();
        String last = lastPacketName.substring(len - 2, len);

        String curPacketName = curPacket.getName();
        len = curPacketName.length();
        String cur = curPacketName.substring(len - 2, len);

        if (last.equalsIgnoreCase(cur)) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches a terminalpacket indicating that a successful transmission has been performed
     *
     * @param packet TerminalPacket to dispatch
     * @param <T>    Type of the terminal packet
     */
    private <T extends TerminalPacket> void dispatchTerminalPacket(T packet) {
        if (packet == null)
            return;
        // The ACK goes out before listeners run, so it does not wait on listener work.
        sendACK();
        state = ProtocolState.IDLE;
        lastTerminalPacket = packet;
        // Later sends continue from the terminal's SEQ; values below 1 are clamped to 1.
        SEQ = lastTerminalPacket.getSEQ();
        if (SEQ < 1)
            SEQ = 1;
        dispatchPacket(packet);
    }

    /**
     * Sends a packet to its listeners
     *
     * @param packet The packet to send to listeners
     * @param <T>    type of the packet
     */
    private <T extends BasePacket> void dispatchPacket(T packet) {
        // Reset before the null check, so even a null dispatch clears the NAK count.
        NAK_Counter = 0;
        if (packet == null)
            return;
        PacketType pt = packet.getType();

        // Compare the type of the packet to that of the listeners. If match, send
        PacketListener listener = listeners.get(pt.toString());
        if (listener != null) {
            String strPacket = packet.toString();
            // Only packets whose toString starts with "Thyron" are cast to TerminalPacket for the
            // display log.
            if (strPacket.startsWith("Thyron")) {
                L.e(TAG, "RECEIVE:" + packet.getClass().getSimpleName() + " > " + ((TerminalPacket) packet).getSimpleValueOfMessageForDisplay() + "\n");
                L.d(TAG, strPacket + "\n");
            }
            listener.onPacketReceived(packet);
        }
    }

    /**
     * Sends and ACK to the epos device
     */
    public void sendACK() {
        synchronized (this) {
            if (delegate != null) {
                delegate.onDataSend(new byte[]{FieldConstant
                        .getValue(FieldConstant.ACK)});
            }
        }
    }

    /**
     * Sends an NAK to the epos device
     */
    private void sendNAK() {
        NAK_Counter++;
        synchronized (this) {
            if (delegate != null) {
                delegate.onDataSend(new byte[]{FieldConstant
                        .getValue(FieldConstant.NAK)});
            }
        }
    }

    /**
     * Validate a message based on the LRC value
     *
     * @param data including all the bytes
     * @return true if valid
     */
    private boolean isValid(byte[] data) {
        // The LRC is the XOR of every byte except the first (STX) and the last (the LRC itself).
        // For bytes STX, a, b, ETX, L the frame is valid when L == a ^ b ^ ETX.
        byte XOR = 0x00;
        for (int i = 1; i < data.length - 1; i++) {
            XOR = (byte) (XOR ^ data[i]);
        }
        if (XOR == data[data.length - 1]) {
            return true;
        }
        return false;
    }

    /**
     * Sends a packet to the epos device
     *
     * @param packet to send
     */
    public synchronized void send(EPOSPacket packet) {
        // A resend passes the same object, so the retry count keeps running. Only a different
        // packet starts again from 0.
        if (packet != curPacket)
            retryCount = 0;

        // While not started, packets with a response field are sent with response code ABORT.
        if (!started && packet.hasResponseField) {
            packet.setResponseCode(BasePacket.ResponseCode.ABORT);
        }

        cancelTimerA();
        cancelTimerC();
        cancelTimerB(); // A, B, C .. stop them all

        curPacket = packet;

        // A packet whose SEQ is already valid, such as a resend, keeps its SEQ and built bytes.
        if (!packet.isSEQValid()) {
            if (sameGroup()) {
                // same group as the last terminal packet
                if (packet.hasResponse()) {
                    // Yes, increment the SEQ
                    SEQ = (SEQ + 1) % 10;
                }
            } else {
                // We have a new group, reset the SEQ
                SEQ = 1;
            }

            if (SEQ < 1)
                SEQ = 1;

            // We have a new packet
            packet.setSEQ(getSEQ());
            try {
                // If the build fails, the packet is still sent with whatever bytes it has.
                packet.build();
            } catch (IllegalStateException ise) {
                L.e(TAG, "Can't send packet, because ("
                        + ise.toString() + ")");
            }
        }

        stream.reset();

        // This only logs; the packet is sent regardless of the state.
        if (state != ProtocolState.IDLE && state != ProtocolState.WAITING_FOR_RESPONSE) {
            L.e(TAG, "Can't send packet, because state is not idle ("
                    + state.toString() + ")");
        }

        state = ProtocolState.WAITING_FOR_ACK;

        // Send the packet data to the device
        synchronized (this) {
            if (delegate != null) {
                if (packet instanceof EPOSPacket)
                    L.addToBuffer( " -> " + packet.getType().toString() );

                byte [] dd = packet.getBytes();
                L.v(TAG, "WRITE:\n" + Bluetooth.printBytes(dd) + "\n");
                delegate.onDataSend(dd);
            }
        }
        L.e(TAG, "SENDING:  " + packet.getClass().getSimpleName() + "\n");
        L.d(TAG, packet.toString() + "\n");

        // Each send arms one resend of this packet after 4000 ms, cancelled when an ACK, NAK, EOT
        // or response arrives.
        startTimerA(packet);
    }

    /**
     * Starts a timer that will resend packet if no response is given to the
     * packet sent
     *
     * @param packet packet to send
     */
    private void startTimerA(final EPOSPacket packet) {

        timerA = new Timer();
        try {
            timerA.schedule(new TimerTask() {
                @Override
                public void run() {
                    L.v(TAG, "resend in start timer A <<<<<<<<<  TIMMER by protocol " + 4 + " sec");
                    // The timers run on threads of their own; they change the state under the
                    // same lock as the reads and sends.
                    synchronized (Protocol.this) {
                        resend(packet);
                    }
                }
            }, 4000);

        } catch (IllegalStateException e) {
            L.d(TAG, "Error occurred at timerA::schedule(...) " + e);
        }

    }

    /**
     * Resends the last packet sent
     *
     * @param packet Packet to resend
     */
    private void resend(EPOSPacket packet) {
        // resends without incrementing sequence number
        L.i(TAG, "<< resend >>, retryCount: " + (retryCount + 1) + " max: " + packet.getMaxResendCount());
        // Counted before the check, so with a max of 3 the packet goes out once and is resent
        // twice. The third resend fails it.
        retryCount += 1;
        if (retryCount < packet.getMaxResendCount()) {
            send(packet);
        } else {
            L.e(TAG, "<< resend >>, communication failed");
            // A failed packet is dispatched with success false so its listener still hears about
            // it.
            state = ProtocolState.IDLE;
            packet.setSuccess(false);
            dispatchPacket(packet);
        }
    }

    /**
     * @see DataReader
     */
    @Override
    public synchronized void onDataRead(byte[] bytes) {
        read(bytes);
    }

    /**
     * @return The sequence number to send to the epos device
     */
    private int getSEQ() {
        return SEQ;
    }

    /**
     * Finds the index of the given token in byte array
     *
     * @param d  byte array that will contain the given token
     * @param in byte to find in byte array
     * @return -1 if the token is not in the given byte array
     */
    private int findIndex(byte[] d, byte in) {
        for (int i = 0; i < d.length; i++) {
            if (d[i] == in) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cancels timer A
     */
    private void cancelTimerA() {
        // A cancelled java.util.Timer cannot schedule again, so a fresh one replaces it.
        timerA.cancel();
        timerA.purge();
        timerA = new Timer();
    }

    /**
     * Cancels timer B
     */
    private void cancelTimerB() {
        timerB.cancel();
        timerB.purge();
        timerB = new Timer();
    }

    /**
     * Cancels timer C
     */
    private void cancelTimerC() {

        timerC.cancel();
        timerC.purge();
        timerC = new Timer();
    }

    /**
     * Strips the start of the byte array from start to offset
     *
     * @param startOffset number of bytes to strip
     * @param bytes       the byte array
     * @return stripped byte
     */

    private byte[] stripFirst(int startOffset, byte[] bytes) {
        // For example, stripping 2 from a 5-byte array leaves the last 3 bytes; startOffset must
        // not exceed bytes.length.
        byte retArr[] = new byte[bytes.length - startOffset];
        System.arraycopy(bytes, startOffset, retArr, 0, retArr.length);
        return retArr;
    }

    public <T extends BasePacket> void registerListener(PacketType pt, PacketListener<T> listener) {
        // Replaces any listener already registered for this type.
        listeners.put(pt.toString(), listener);
    }

    public void unregisterListener(String packetName, PacketListener<?> listener) {
        // Removal is by key alone: whichever listener is registered under packetName is removed.
        listeners.remove(packetName);
    }

    public boolean isStarted() {
        return started;
    }

    public void startTransaction() {

    }
}
