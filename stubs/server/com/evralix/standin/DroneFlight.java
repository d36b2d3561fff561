/* Part of the drone stand-in (a device, a plain stand-in): how the drone flies and films for the flight screen. It
 * answers the flight and camera commands of GduCommunication's table, keeps what they change (locked or flying, the
 * home point where it took off, landing, returning home, recording, the camera mode, the gimbal angle) in the drone's
 * kept state, reports it in the 0xBD frame (lock, flight state, location type, return state at 0..3) and sends the
 * camera's own reports (0x24 photo taken, 0x26 recording state and seconds, 0x81 the gimbal's pitch, turned by 0x2D stick frames) as the app's ZorroRealControlListenerHelper reads them.
 * While the preview is on (0x20 [0]) the camera streams a short H.264 clip of hand-built NAL units (the SPS and PPS
 * of the app's SpsPpsUtils for the stream index the camera gives, an IDR slice, then P slices; a plain stand-in
 * for the camera's picture, not a real encoder) as RTP packets (RFC 6184, one NAL unit each) to the phone's image
 * port: 7078 on Wi-Fi, or the port the app tells it over USB (0x6E). */
package com.evralix.standin;

import com.evralix.socket.GduCommunication;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.util.SpsPpsUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DroneFlight {
    /** 0xBD bytes 0..3: 1 unlocked / 0 locked, flight state, location type, return state. */
    public static final String FLIGHT = "flight";
    /** Recording: [1] while the camera records, [0] otherwise. */
    public static final String RECORDING = "recording";
    /** The gimbal's pitch as last set, in degrees. */
    public static final String GIMBAL = "gimbal";
    /** The camera's settings as last set, under CAMERA + key (1 EV, 2 white balance, 3 ISO): the value's index. */
    public static final String CAMERA = "camera";
    /** The heartbeat's algorithm bits: 0b1 obstacle avoidance, 0b1000000 obstacle avoidance on the way home. */
    public static final String ALGORITHMS = "algorithms";
    /** Gear as the 0xBC frame carries it (byte 51): 2 normal, 3 sport. */
    public static final String GEAR = "gear";
    /** Distance to the obstacle ahead, in centimetres as int32; reported (0x37) while obstacle avoidance is on. */
    public static final String OBSTACLE = "obstacle";

    /** The phone's image port (int32), where the preview goes. */
    public static final String IMAGE_PORT = "imagePort";
    /** Preview: [1] while the camera streams, [0] otherwise. */
    public static final String PREVIEW = "preview";
    /** Stream index the camera's arguments give (0x2A answer, byte 5), whose SPS and PPS the app's decoder takes. */
    private static final byte STREAM_INDEX = 0;
    /** Frames of the clip: one second at 30 frames per second, the first an IDR frame. */
    private static final int CLIP_FRAMES = 30;

    /** Flight states as the app reads them: on the ground, flying (where it sounds the obstacle alarms), landing. */
    public static final byte ON_GROUND = 1;
    public static final byte FLYING = 0;
    public static final byte LANDING = 3;
    /** Return state: going home. */
    public static final byte RETURNING = 2;
    /** Height while flying, in tenths of metres as the 0xBC frame carries it: 10 m. */
    private static final int FLIGHT_HEIGHT = 100;

    private static final byte[] DONE = {0};
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(run -> {
        Thread thread = new Thread(run, "Drone-flight");
        thread.setDaemon(true);
        return thread;
    });

    private final Drone drone;
    private int recordSeconds;
    private DatagramSocket video;
    private int videoFrame;
    private short rtpSequence;

    private DroneFlight(Drone drone) {
        this.drone = drone;
    }

    /** Registers the flight and camera commands on the drone; on the ground, locked, with GPS located. */
    public static void install(Drone drone) {
        DroneFlight flight = new DroneFlight(drone);
        drone.set(FLIGHT, (byte) 0, ON_GROUND, (byte) 1, (byte) 0);
        drone.set(RECORDING, (byte) 0);
        drone.set(GIMBAL, (byte) 0);
        for (int key = 1; key <= 3; key++) {
            drone.set(CAMERA + key, (byte) 0);
        }
        drone.set(ALGORITHMS, (byte) 0);
        drone.set(GEAR, (byte) 2);
        drone.set(OBSTACLE, Drone.le(1000));
        drone.set(IMAGE_PORT, Drone.le(7078));
        drone.set(PREVIEW, (byte) 0);
        drone.on(GduCommunication.CMD_ONE_KEY_FLY, (d, frame) -> flight.takeOff());
        drone.on(GduCommunication.CMD_VERTICAL_LANDING, (d, frame) -> flight.land((byte) 0));
        drone.on(GduCommunication.CMD_ONE_KEY_BACK, (d, frame) -> flight.land(RETURNING));
        drone.on(GduCommunication.CMD_TAKE_PHOTO, (d, frame) -> flight.takePhoto());
        drone.on(GduCommunication.CMD_RECORD_VIDEO, (d, frame) -> flight.record(frame.frame_content[0] != 1));
        drone.on(GduCommunication.CMD_SET_HOLDER_ANGLE, (d, frame) -> {
            drone.set(GIMBAL, frame.frame_content[0]);
            return DONE;
        });
        drone.on(GduCommunication.CMD_PRE_CAMERA, (d, frame) -> flight.preview(frame.frame_content[0] == 0));
        drone.on(GduCommunication.CMD_USB_IMG_PORT, (d, frame) -> {
            drone.set(IMAGE_PORT, Drone.le(ByteUtilsLittleEndian.byte2short(frame.frame_content, 0) & 0xFFFF));
            return DONE;
        });
        drone.on(GduCommunication.CMD_SET_EV_WB_ISO, (d, frame) -> {
            drone.set(CAMERA + frame.frame_content[0], frame.frame_content[1]);
            return DONE;
        });
        drone.on(GduCommunication.CMD_HOLDER_CONTROL, (d, frame) -> flight.turnGimbal(frame.frame_content));
        CLOCK.schedule(flight::gimbalReport, 500, TimeUnit.MILLISECONDS);
        drone.on(GduCommunication.CMD_OBSTACLE, (d, frame) -> flight.obstacle(frame.frame_content[0] == 1, frame.frame_content[1]));
    }

    /** A gimbal stick frame [0, direction, pitch speed (128 still)] turns the pitch a step, between -90 and 0 degrees. */
    private byte[] turnGimbal(byte[] content) {
        if (content.length >= 3) {
            int pitch = drone.get(GIMBAL)[0] - ((content[2] & 0xFF) - 128) / 16;
            drone.set(GIMBAL, (byte) Math.max(-90, Math.min(0, pitch)));
        }
        return null;
    }

    /** The gimbal's report (0x81) each half second while the drone is on: [yaw, roll, pitch int16, status, type, version, roll]. */
    private void gimbalReport() {
        if (drone.port() != -1) {
            byte pitch = drone.get(GIMBAL)[0];
            drone.report((byte) 0x81, new byte[] {0, 0, 0, 0, pitch, (byte) (pitch >> 8), 0, drone.get(DroneSettings.GIMBAL)[0], 23, 0});
            CLOCK.schedule(this::gimbalReport, 500, TimeUnit.MILLISECONDS);
        }
    }

    /** Obstacle avoidance on or off (type 0 ahead, 1 on the way home), reported in the heartbeat's algorithm bits. */
    private byte[] obstacle(boolean on, byte type) {
        int bit = type == 0 ? 0b1 : type == 1 ? 0b1000000 : 0;
        int algorithms = drone.get(ALGORITHMS)[0];
        drone.set(ALGORITHMS, (byte) (on ? algorithms | bit : algorithms & ~bit));
        if (on && type == 0 && (algorithms & 1) == 0) {
            CLOCK.schedule(this::detecting, 300, TimeUnit.MILLISECONDS);
        }
        return DONE;
    }

    /** While avoidance is on, the distance ahead each half second: [0 seen, .., distance int16 in cm at 9]. */
    private void detecting() {
        if ((drone.get(ALGORITHMS)[0] & 1) == 1 && drone.port() != -1) {
            byte[] content = new byte[11];
            int distance = Math.min(ByteUtilsLittleEndian.byte2Int(drone.get(OBSTACLE), 0), Short.MAX_VALUE);
            content[9] = (byte) distance;
            content[10] = (byte) (distance >> 8);
            drone.report((byte) 0x37, content);
            CLOCK.schedule(this::detecting, 500, TimeUnit.MILLISECONDS);
        }
    }

    private byte[] takeOff() {
        byte[] state = drone.get(FLIGHT);
        if (state[1] != ON_GROUND) {
            return new byte[] {1};
        }
        drone.set(FLIGHT, (byte) 1, FLYING, state[2], (byte) 0);
        drone.set(Drone.HEIGHT, (byte) FLIGHT_HEIGHT, (byte) 0);
        drone.set(Drone.HOME, drone.get(Drone.POSITION));
        return DONE;
    }

    /** Lands where it is (returnState 0) or flies home first (RETURNING); then it is down, its motors locked. */
    private byte[] land(byte returnState) {
        byte[] state = drone.get(FLIGHT);
        if (state[0] == 0) {
            return new byte[] {1};
        }
        drone.set(FLIGHT, (byte) 1, returnState == 0 ? LANDING : FLYING, state[2], returnState);
        CLOCK.schedule(() -> drone.set(FLIGHT, (byte) 1, LANDING, state[2], (byte) 0), returnState == 0 ? 0 : 2, TimeUnit.SECONDS);
        CLOCK.schedule(() -> {
            drone.set(Drone.HEIGHT, (byte) 0, (byte) 0);
            drone.set(FLIGHT, (byte) 0, ON_GROUND, state[2], (byte) 0);
        }, returnState == 0 ? 2 : 4, TimeUnit.SECONDS);
        return DONE;
    }

    /** The camera answers at once and reports the photo taken a moment later: [0 done, type, 0, time int64]. */
    private byte[] takePhoto() {
        CLOCK.schedule(() -> drone.report((byte) 0x24, Drone.concat(new byte[] {0, 0, 0}, now())), 300, TimeUnit.MILLISECONDS);
        return DONE;
    }

    /** Start: reports [3 recording, seconds int16, start time int64] each second; stop: one report [0]. */
    private byte[] record(boolean start) {
        if (start) {
            drone.set(RECORDING, (byte) 1);
            recordSeconds = 0;
            CLOCK.schedule(this::recording, 300, TimeUnit.MILLISECONDS);
        } else {
            drone.set(RECORDING, (byte) 0);
            CLOCK.schedule(() -> drone.report((byte) 0x26, new byte[11]), 300, TimeUnit.MILLISECONDS);
        }
        return DONE;
    }

    private void recording() {
        if (drone.get(RECORDING)[0] == 1 && drone.port() != -1) {
            drone.report((byte) 0x26, Drone.concat(new byte[] {3, (byte) recordSeconds, (byte) (recordSeconds >> 8)}, now()));
            recordSeconds++;
            CLOCK.schedule(this::recording, 1, TimeUnit.SECONDS);
        }
    }

    /** Starts or stops the camera's stream to the phone's image port. */
    private synchronized byte[] preview(boolean on) {
        boolean streaming = drone.get(PREVIEW)[0] == 1;
        drone.set(PREVIEW, (byte) (on ? 1 : 0));
        if (on && !streaming) {
            videoFrame = 0;
            CLOCK.schedule(this::nextFrame, 0, TimeUnit.MILLISECONDS);
        }
        return DONE;
    }

    /** One frame of the clip each 33 ms while the preview is on; the clip starts again after its last frame. */
    private synchronized void nextFrame() {
        if (drone.get(PREVIEW)[0] != 1 || drone.port() == -1) {
            return;
        }
        int frame = videoFrame++ % CLIP_FRAMES;
        if (frame == 0) {
            List<byte[]> sets = new SpsPpsUtils().getSpsAndPPS(STREAM_INDEX);
            sendNal(withoutStartCode(sets.get(0)), frame, false);
            sendNal(withoutStartCode(sets.get(1)), frame, false);
            sendNal(new byte[] {0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33, (byte) 0xFF}, frame, true);
        } else {
            sendNal(new byte[] {0x41, (byte) 0x9A, 0x02, (byte) frame, (byte) 0x80}, frame, true);
        }
        CLOCK.schedule(this::nextFrame, 33, TimeUnit.MILLISECONDS);
    }

    /** One RTP packet: version 2, payload type 96 (marker on a frame's last unit), sequence, 90 kHz time, source. */
    private void sendNal(byte[] nal, int frame, boolean last) {
        byte[] packet = new byte[12 + nal.length];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) (last ? 0xE0 : 0x60);
        short sequence = rtpSequence++;
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        int time = (videoFrame - 1) * 3000;
        packet[4] = (byte) (time >> 24);
        packet[5] = (byte) (time >> 16);
        packet[6] = (byte) (time >> 8);
        packet[7] = (byte) time;
        packet[11] = 0x11;
        System.arraycopy(nal, 0, packet, 12, nal.length);
        try {
            if (video == null) {
                video = new DatagramSocket();
            }
            int port = ByteUtilsLittleEndian.byte2Int(drone.get(IMAGE_PORT), 0);
            video.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            // nobody listens on the image port yet: the next frame goes out again
        }
    }

    private static byte[] withoutStartCode(byte[] nal) {
        int start = nal.length > 4 && nal[0] == 0 && nal[1] == 0 && nal[2] == 0 && nal[3] == 1 ? 4 : 0;
        byte[] unit = new byte[nal.length - start];
        System.arraycopy(nal, start, unit, 0, unit.length);
        return unit;
    }

    private static byte[] now() {
        long seconds = System.currentTimeMillis() / 1000;
        return Drone.concat(Drone.le((int) seconds), Drone.le((int) (seconds >> 32)));
    }
}
