package de.evlabex.accept.extension.thyron;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evlabex.accept.extension.thyron.packet.EPOS_GetInformation_15;
import de.evlabex.accept.extension.thyron.packet.EPOS_StandBy_13;
import de.evlabex.accept.extension.thyron.packet.Thyron_StandBy_13;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private final List<byte[]> sent = new ArrayList<>();
    private Protocol protocol;

    @Before
    public void setUp() {
        protocol = new Protocol(sent::add);
        protocol.setStarted(true);
    }

    @After
    public void tearDown() {
        protocol.terminate();
    }

    /** A terminal frame: STX, the code, SEQ, the response digit, ETX and the XOR of all after STX. */
    static byte[] frame(String body, boolean goodLrc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02);
        byte lrc = 0;
        for (byte b : (body + "\u0003").getBytes()) {
            out.write(b);
            lrc ^= b;
        }
        out.write(goodLrc ? lrc : lrc ^ 0x55);
        return out.toByteArray();
    }

    @Test
    public void startConnectionSendsStandByFrame() {
        protocol.startConnection(false);

        assertEquals(1, sent.size());
        assertArrayEquals(new byte[]{0x05, 0x02, '1', '3', '1', 0x03, '0'}, sent.get(0));
    }

    @Test
    public void terminalReplyIsAckedAndReachesItsListener() {
        List<Thyron_StandBy_13> heard = new ArrayList<>();
        protocol.registerListener(PacketType.Thyron_StandBy, (Thyron_StandBy_13 p) -> heard.add(p));
        protocol.startConnection(false);

        protocol.onDataRead(new byte[]{0x06});
        protocol.onDataRead(frame("1310", true));

        assertEquals(1, heard.size());
        assertTrue(heard.get(0).isSuccess());
        assertArrayEquals(new byte[]{0x06}, sent.get(sent.size() - 1));
    }

    @Test
    public void frameWithBadLrcIsAnsweredWithNak() {
        protocol.startConnection(false);
        protocol.onDataRead(new byte[]{0x06});

        protocol.onDataRead(frame("1310", false));

        assertArrayEquals(new byte[]{0x15}, sent.get(sent.size() - 1));
    }

    @Test
    public void unansweredPacketIsSentAgainAfterFourSeconds() throws Exception {
        protocol.send(new EPOS_GetInformation_15());
        byte[] first = sent.get(0);

        Thread.sleep(4500);

        assertEquals(2, sent.size());
        assertArrayEquals(first, sent.get(1));
    }

    @Test
    public void eotAndThreeBadFramesFailThePacket() {
        List<Boolean> standBy = new ArrayList<>(), info = new ArrayList<>();
        protocol.registerListener(PacketType.EPOS_GetInformation, (EPOS_GetInformation_15 p) -> info.add(p.isSuccess()));
        protocol.registerListener(PacketType.EPOS_StandBy, (EPOS_StandBy_13 p) -> standBy.add(p.isSuccess()));
        protocol.send(new EPOS_GetInformation_15());
        protocol.onDataRead(new byte[]{0x04});
        assertEquals(Arrays.asList(false), info);

        protocol.startConnection(false);
        protocol.onDataRead(new byte[]{0x06});
        for (int i = 0; i < 3; i++) {
            protocol.onDataRead(frame("1310", false));
            assertArrayEquals(new byte[]{0x15}, sent.get(sent.size() - 1));
        }
        protocol.onDataRead(frame("1310", false));
        // heard once on its ACK, then failed by the fourth bad frame
        assertEquals(Arrays.asList(true, false), standBy);
    }

    @Test
    public void frameArrivingWithAnEotIsAckedOnceAndHeard() {
        List<String> heard = new ArrayList<>();
        protocol.registerListener(PacketType.EPOS_GetInformation, (EPOS_GetInformation_15 p) -> heard.add("15 " + p.isSuccess()));
        protocol.registerListener(PacketType.Thyron_StandBy, p -> heard.add("13"));
        protocol.send(new EPOS_GetInformation_15());
        ByteArrayOutputStream eotAndFrame = new ByteArrayOutputStream();
        eotAndFrame.write(0x04);
        eotAndFrame.writeBytes(frame("1310", true));

        protocol.onDataRead(eotAndFrame.toByteArray());

        assertEquals(Arrays.asList("15 false", "13"), heard);
        assertEquals(2, sent.size());
        assertArrayEquals(new byte[]{0x06}, sent.get(1));
    }

    @Test
    public void secondGoOnlineInARowIsTheSupplementaryOne() {
        List<String> heard = new ArrayList<>();
        protocol.registerListener(PacketType.Thyron_GoOnline, p -> heard.add("46"));
        protocol.registerListener(PacketType.Thyron_GoOnline_Sup, p -> heard.add("46 sup"));
        protocol.onDataRead(frame("131", true));

        protocol.onDataRead(frame("461A0000000031010\u001c0\u001c000000000000\u001c\u001f", true));
        protocol.onDataRead(frame("4629F0206000000001000", true));

        assertEquals(Arrays.asList("46", "46 sup"), heard);
    }
}
