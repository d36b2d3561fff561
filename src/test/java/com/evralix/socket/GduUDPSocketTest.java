/*
 * Exercises GduUDPSocket against a loopback DatagramSocket that the test drives as the drone: it
 * reads the frames the link sends, checks their bytes, and replies with frames built by the link's
 * own encoder. Replies reach the test through callbacks that push onto a shared blocking queue,
 * polled with timeouts. The cases cover check-code rejection, matching replies to requests by
 * serial, and resends followed by a timeout. A reply can only go out after receive has learned the
 * app's address.
 */
package com.evralix.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's drone link on a loopback peer that the test plays the drone with. */
@RunWith(RobolectricTestRunner.class)
public class GduUDPSocketTest {
    private DatagramSocket drone;
    private SocketAddress app;
    private GduUDPSocket link;
    /**
     * Filled from the link's receiving thread; each entry holds the callback's name, its code and
     * the frame.
     */
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        AppStart.joinWifi("\"DAY_O2\"");
        drone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A 5-second receive timeout makes a missing frame fail the test instead of hanging it.
        drone.setSoTimeout(5000);
        // Binding port 0 finds a free local port for the link, then releases it so the link can
        // bind it.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            GlobalVariable.UDPSOCKETPORT = probe.getLocalPort();
        }
        link = new GduUDPSocket();
        assertTrue(link.createSocket("127.0.0.1", drone.getLocalPort(), drone.getLocalPort()));
    }

    @After
    public void tearDown() {
        link.closeConnSocket();
        drone.close();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
    }

    private SocketCallBack collect(final String name) {
        return (code, frame) -> answers.add(new Object[] {name, code, frame});
    }

    /** The next frame of this command the app sends (its heartbeats skipped). */
    private byte[] receive(byte command) throws Exception {
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            drone.receive(packet);
            // Records the app's address so answer can reply; answer fails before the first
            // receive.
            app = packet.getSocketAddress();
            // Byte 3 holds the command, as the expected layout in the first test shows.
            if (packet.getData()[3] == command) {
                return Arrays.copyOf(packet.getData(), packet.getLength());
            }
        }
    }

    private void answer(byte command, byte serial, boolean goodCheckCode, byte... content) throws Exception {
        GduFrame frame = link.createFrame(serial, command, (byte) 5, content);
        byte[] data = GduFrameUtil.gduFrame2ByteArray(frame);
        if (!goodCheckCode) {
            // The second-to-last byte is the check code, just before the 0xF0 tail; XOR with 0x5A
            // always changes it.
            data[data.length - 2] ^= 0x5A;
        }
        drone.send(new DatagramPacket(data, data.length, app));
    }

    @Test
    public void frameGoesOutAsBytesAndTheAnswerComesBackToItsCallback() throws Exception {
        link.sendMsg(collect("unique"), (byte) 0x14, (byte) 5, (byte) 1, (byte) 2, (byte) 3);
        byte[] sent = receive((byte) 0x14);
        byte serial = sent[4];
        // The check code is the XOR of every byte between the 0x55 head and the check itself; with
        // serial 0 it would be 0x06^0x75^0x14^1^2^3 = 0x67.
        byte check = (byte) (6 ^ 0x75 ^ 0x14 ^ serial ^ 1 ^ 2 ^ 3);
        assertArrayEquals(new byte[] {0x55, 6, 0x75, 0x14, serial, 1, 2, 3, check, (byte) 0xF0}, sent);
        answer((byte) 0x14, serial, true, (byte) 'E', (byte) 'V', (byte) 'X');
        Object[] got = answers.poll(5, TimeUnit.SECONDS);
        assertEquals("unique", got[0]);
        // Code 0 is what a matched, valid reply delivers.
        assertEquals((byte) 0, got[1]);
        assertArrayEquals("EVX".getBytes("US-ASCII"), ((GduFrame) got[2]).frame_content);
    }

    @Test
    public void frameWithABadCheckCodeIsDropped() throws Exception {
        link.addCycleAck((byte) 0x47, collect("posture"));
        // Waits for any 0x19 frame the link sends by itself, only to learn the app's address
        // before replying.
        receive((byte) 0x19);
        answer((byte) 0x47, (byte) 7, false, (byte) 1);
        answer((byte) 0x47, (byte) 8, true, (byte) 2);
        Object[] got = answers.poll(5, TimeUnit.SECONDS);
        assertArrayEquals(new byte[] {2}, ((GduFrame) got[2]).frame_content);
        // Only the frame with a good check reaches the callback; the corrupted one produces
        // nothing at all, even later.
        assertNull(answers.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void answersAreMatchedToTheirCallbacksBySerial() throws Exception {
        link.sendMsg(collect("first"), (byte) 0x2A, (byte) 2);
        link.sendMsg(collect("second"), (byte) 0x2A, (byte) 2);
        byte first = receive((byte) 0x2A)[4];
        byte second = receive((byte) 0x2A)[4];
        // Replies go out in reverse order; each must still reach the callback whose request
        // carried that serial.
        answer((byte) 0x2A, second, true, (byte) 22);
        answer((byte) 0x2A, first, true, (byte) 11);
        Object[] one = answers.poll(5, TimeUnit.SECONDS);
        Object[] two = answers.poll(5, TimeUnit.SECONDS);
        assertEquals("second", one[0]);
        assertArrayEquals(new byte[] {22}, ((GduFrame) one[2]).frame_content);
        assertEquals("first", two[0]);
        assertArrayEquals(new byte[] {11}, ((GduFrame) two[2]).frame_content);
    }

    @Test
    public void commandWithNoAnswerIsSentAgainThenTimesOut() throws Exception {
        link.sendMsg(collect("limit"), (byte) 0x08, (byte) 1);
        byte serial = receive((byte) 0x08)[4];
        // With no reply the same frame is resent under the same serial, seen here three times in
        // all.
        assertEquals(serial, receive((byte) 0x08)[4]);
        assertEquals(serial, receive((byte) 0x08)[4]);
        Object[] got = answers.poll(5, TimeUnit.SECONDS);
        assertEquals("limit", got[0]);
        // After the resends the callback gets the timeout code and no frame.
        assertEquals(CacheCommUtils.CODE_TIMEOUT, got[1]);
        assertNull(got[2]);
    }
}
