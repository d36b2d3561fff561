/* Stand-in for the drone, a device (a plain stand-in, not a rebuilt aircraft): a UDP endpoint on 127.0.0.1 at a free
 * port, run in-process by the tests and the start launcher. It answers each frame the app sends with a frame of the
 * same command and serial, in the frame format of the app's own GduFrame / GduFrameUtil / XOR, from a table of
 * command handlers over a kept key/value state (so a read gives back what a set stored), and sends by itself the state
 * frames the app waits for (0xBC: attitude, height, battery, home and distance; 0xBD: lock and position) to the phone
 * it last heard.
 * Commands are added with on(...) and state keys with set(...). */
package com.evralix.standin;

import com.evralix.server.WifiConnConfig;
import com.evralix.socket.GduCommunication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.GduFrameUtil;
import com.evralix.socket.XOR;
import com.evralix.util.ByteUtilsLittleEndian;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Drone {
    /** Answers one command: returns the content of the answer (same command and serial), or null for no answer. */
    public interface Command {
        byte[] answer(Drone drone, GduFrame frame);
    }

    /** State keys: what the drone reports and what commands set. */
    public static final String SERIAL = "serial";
    public static final String BATTERY = "battery";
    public static final String PLANE_TYPE = "planeType";
    public static final String ATTITUDE = "attitude";
    public static final String POSITION = "position";
    public static final String HEIGHT = "height";
    /** Where it last took off (as POSITION), its home point; none before the first take-off. */
    public static final String HOME = "home";
    public static final String PHONE = "phone";

    private static final byte[] DONE = {0};
    /** Frames each report carries (the app's reader takes 102 bytes at most). */
    private static final int REPORT_LENGTH = 94;
    /** How long a frame sent again is taken as the same one (the app gives up on a frame well before). */
    private static final long RESEND_WINDOW = 10000;

    private final Map<Byte, Command> commands = new ConcurrentHashMap<>();
    private final Map<String, byte[]> state = new ConcurrentHashMap<>();
    /** For each command, the last frame handled: serial, when, answer. */
    private final Map<Byte, Object[]> handled = new HashMap<>();
    private final DatagramSocket socket;
    private volatile SocketAddress phone;
    private volatile boolean on = true;
    private volatile boolean running = true;
    private byte reportSerial;

    public Drone() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        set(SERIAL, "EVX20A1B2C3D4E5F6".getBytes(StandardCharsets.US_ASCII));
        set(BATTERY, (byte) 87);
        set(PLANE_TYPE, (byte) 1);
        set(ATTITUDE, le(90));
        set(POSITION, concat(le(225400000), le(1140600000)));
        set(HEIGHT, (byte) 0, (byte) 0);
        commandTable();
        DroneFirmware.install(this);
        DroneFlight.install(this);
        DroneSettings.install(this);
        DroneRoute.install(this);
        DroneSmart.install(this);
        thread("Drone-link", this::receive);
        thread("Drone-reports", this::report);
    }

    /**
     * The command table of GduCommunication: the heartbeat, the reads the Device tab makes, and each "set" kept under
     * its command so that its "get" gives it back. A command with no entry is done ([0]).
     */
    private void commandTable() {
        on((byte) 0x19, (drone, frame) -> {
            set(PHONE, frame.frame_content);
            return connectionState();
        });
        on(GduCommunication.CMD_GET_UNIQUE, (drone, frame) -> Arrays.copyOf(get(SERIAL), 20));
        on(GduCommunication.CMD_GET_BATTERY, (drone, frame) -> concat(DONE, le(1), new byte[4], get(BATTERY)));
        on(GduCommunication.CMD_GET_CAMERA_ARGS, (drone, frame) -> new byte[13]);
        keep(GduCommunication.CMD_SYN_TIME, GduCommunication.CMD_SYN_TIME);
        keep(GduCommunication.CMD_SET_LIMIT, GduCommunication.CMD_GET_LIMIT);
    }

    /** Adds or replaces the handler of a command. */
    public void on(byte command, Command handler) {
        commands.put(command, handler);
    }

    /** Runs a command as if the app had sent it (the drone's own algorithms work the camera so); gives its answer. */
    byte[] run(byte command, byte... content) {
        GduFrame frame = new GduFrame();
        frame.frame_CMD = command;
        frame.frame_content = content;
        return commands.get(command).answer(this, frame);
    }

    /** The set command stores its content (answer [0]); the get command answers [0] and what was stored. */
    public void keep(byte setCommand, byte getCommand) {
        final String key = "cmd" + (setCommand & 0xFF);
        on(setCommand, (drone, frame) -> {
            set(key, frame.frame_content);
            return DONE;
        });
        if (getCommand != setCommand) {
            on(getCommand, (drone, frame) -> concat(DONE, get(key)));
        }
    }

    public byte[] get(String key) {
        byte[] value = state.get(key);
        return value == null ? new byte[0] : value.clone();
    }

    public void set(String key, byte... value) {
        state.put(key, value.clone());
    }

    /** Points the app's drone link (WifiConnConfig.ipAddr and port) at this stand-in. */
    public void pointAppAtThis() {
        WifiConnConfig.ipAddr = "127.0.0.1";
        WifiConnConfig.port = port();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Switched off, the drone neither answers nor reports: the app's link drops; switched on again, it comes back. */
    public void setOn(boolean on) {
        this.on = on;
    }

    /** Sends a frame of this command by itself (a report) to the phone it last heard, unless switched off. */
    public void report(byte command, byte[] content) {
        SocketAddress to = phone;
        if (on && to != null) {
            send((byte) 0x75, command, ++reportSerial, content, to);
        }
    }

    public void stop() {
        running = false;
        socket.close();
    }

    /** The 0x19 connection frame: self-check, binocular, algorithms, cells, pps rate, plane type, protocol, heart. */
    private byte[] connectionState() {
        return new byte[] {0, 0, get(DroneFlight.ALGORITHMS)[0], 0, 1, get(PLANE_TYPE)[0], 1, 0, 0, 1};
    }

    /**
     * 0xBC: attitude (radians, float at 16), satellites (20), waypoints held (at 27), height (at 44, tenths of metres),
     * battery (at 49), gear (51); once it has a home point, the home state (1 at 88) and the distance from home in m
     * (high byte at 42, low at 48), as the flight screen reads it.
     */
    private byte[] attitudeReport() {
        byte[] content = new byte[REPORT_LENGTH];
        int degrees = ByteUtilsLittleEndian.byte2Int(get(ATTITUDE), 0);
        System.arraycopy(le(Float.floatToIntBits((float) Math.toRadians(degrees))), 0, content, 16, 4);
        content[20] = 12;
        System.arraycopy(get(HEIGHT), 0, content, 44, 2);
        content[27] = DroneRoute.count(this);
        content[49] = get(BATTERY)[0];
        content[51] = get(DroneFlight.GEAR)[0];
        byte[] home = get(HOME);
        if (home.length > 0) {
            byte[] position = get(POSITION);
            int metres = (int) Math.min(0xFFFF, Math.round(metres(ByteUtilsLittleEndian.byte2Int(home, 0),
                    ByteUtilsLittleEndian.byte2Int(home, 4), ByteUtilsLittleEndian.byte2Int(position, 0),
                    ByteUtilsLittleEndian.byte2Int(position, 4))));
            content[88] = 1;
            content[42] = (byte) (metres >> 8);
            content[48] = (byte) metres;
        }
        return content;
    }

    /** 0xBD: locked motors (0 at 0), fly state (1), return height (int16 at 12), longitude (79), latitude (83). */
    private byte[] positionReport() {
        byte[] content = new byte[REPORT_LENGTH];
        System.arraycopy(get(DroneSettings.key(GduCommunication.CMD_SET_BACK_HEIGHT)), 0, content, 12, 2);
        byte[] position = get(POSITION);
        System.arraycopy(get(DroneFlight.FLIGHT), 0, content, 0, 4);
        System.arraycopy(position, 4, content, 79, 4);
        System.arraycopy(position, 0, content, 83, 4);
        return content;
    }


    private void receive() {
        byte[] buf = new byte[2048];
        GduFrameUtil util = new GduFrameUtil();
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            int len = util.checkFrameHead(buf, 0) + GduFrame.FRAME_OVERHEAD;
            if (!on || len < 7 || len > packet.getLength() || buf[len - 1] != GduFrame.FRAME_END
                    || !util.checkCode(buf, 0, len)) {
                continue;
            }
            phone = packet.getSocketAddress();
            GduFrame frame = GduFrameUtil.byteArray2GduFrame(buf, 0, len);
            // the app sends a frame again (same command and serial) when its answer is late: answered again, not redone,
            // so a late copy of an older setting does not undo a newer one
            Object[] last = handled.get(frame.frame_CMD);
            long now = System.currentTimeMillis();
            byte[] answer;
            if (last != null && (Byte) last[0] == frame.frame_Serial && now - (Long) last[1] < RESEND_WINDOW) {
                answer = (byte[]) last[2];
            } else {
                Command command = commands.get(frame.frame_CMD);
                answer = command == null ? DONE : command.answer(this, frame);
                handled.put(frame.frame_CMD, new Object[] {frame.frame_Serial, now, answer});
            }
            if (answer != null) {
                send(frame.frame_To, frame.frame_CMD, frame.frame_Serial, answer, packet.getSocketAddress());
            }
        }
    }

    private void report() {
        while (running) {
            SocketAddress to = phone;
            if (on && to != null) {
                send((byte) 0x75, (byte) 0xBC, ++reportSerial, attitudeReport(), to);
                send((byte) 0x75, (byte) 0xBD, reportSerial, positionReport(), to);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame out: 0x55, length, to, command, serial, content, check code, 0xF0. */
    public static byte[] frame(byte to, byte command, byte serial, byte[] content) {
        GduFrame frame = new GduFrame();
        frame.frame_To = to;
        frame.frame_CMD = command;
        frame.frame_Serial = serial;
        frame.frame_content = content;
        frame.getFrameLenght();
        frame.frame_CheckCode = XOR.xorCmd(GduFrameUtil.gduFrame2ByteArray(frame));
        return GduFrameUtil.gduFrame2ByteArray(frame);
    }

    private void send(byte to, byte command, byte serial, byte[] content, SocketAddress address) {
        byte[] data = frame(to, command, serial, content);
        try {
            socket.send(new DatagramPacket(data, data.length, address));
        } catch (IOException e) {
            // the phone went away; the next frame it sends is answered again
        }
    }


    private void thread(String name, Runnable run) {
        Thread thread = new Thread(run, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** An int as the drone sends it, low byte first. */
    public static byte[] le(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** The distance in m from one point to another (latitude, longitude in 1e-7 degrees), flat over short ways. */
    static double metres(int latitude, int longitude, int toLatitude, int toLongitude) {
        double north = Math.toRadians((toLatitude - (long) latitude) / 1e7);
        double east = Math.toRadians((toLongitude - (long) longitude) / 1e7) * Math.cos(Math.toRadians(latitude / 1e7));
        return Math.hypot(north, east) * 6378137;
    }

    /** The parts one after the other, as a frame's content. */
    static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }
}
