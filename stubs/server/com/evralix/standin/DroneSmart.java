/* Part of the drone stand-in (a device, a plain stand-in): the smart flight modes of the flight screen. It keeps
 * which algorithm runs in the heartbeat's algorithm bits (0b10 gestures, 0b100 picture surround, 0b1000 video
 * tracking, 0b10000 vertical pull-up, 0b100000 inclined flight), flies what each command asks and reports it each
 * half second as the app's VideoTrackeHelper and ZorroRealControlActivity read it:
 * - 0x31 [cmd, left, top, right, bottom int16 on the 1280 x 720 video]: 1/5 start tracking / picture surround,
 *   3/7 the target's box, 4/8 let the target go, 2/6 end the mode; while a target is in sight its box is reported
 *   (0x32 [0, box]); once the host takes it out of sight (IN_SIGHT [0]) the drone reports it lost (0x32 [1]) and
 *   lets it go; an ended mode is reported 0x32 [7]. In picture surround the drone turns about the target at the
 *   speed the app sends (0x3A [1 clockwise / 0 anticlockwise, speed int16]).
 * - 0x3C [1 on / 0 off, radius int16 in dm, height int16]: GPS surround of the place where it was switched on,
 *   moving its reported position (0xBD) and heading (0xBC) round the circle and reporting 0x3D [6, angle int16].
 * - 0x38 [1 across / 2 upright, 5 stop]: panorama of eight shots, turning the heading (across) or the gimbal
 *   (upright) a step a shot and reporting 0x39 [0, shot, shots, .., percent at 11], then [1] done.
 * - 0x40 [action, distance int16 in dm, speed int16, angle int16, mode 1 inclined / 2 vertical, exit]: action 2
 *   waits for a target (0x42 [1, box] sets it, [0] drops it; reported 0x41 [2, 0, -1 none / 0 seen, box]),
 *   action 0 flies the distance at the angle (the height climbing by its sine), then back (exit & 3 == 2) or
 *   hovering, and reports 0x41 [4] when done; action 1 stops there.
 * - 0x2F [1 on / 0 off]: gestures; while they are on, the last gesture the camera saw (GESTURE, set by the host:
 *   -31 photo, -29 start recording, -30 stop) is reported 0x30 [0, gesture, 0 .., gestures seen at 10], and the
 *   drone works its camera by it: a photo after the screen's two-second countdown, or the recording.
 * - 0x0B [roll, pitch, throttle, yaw] (the on-screen sticks): the throttle climbs or sinks, the yaw turns, the pitch
 *   flies ahead or back and the roll to the side, moving its position.
 * - 0x33 [0 stop / 1 in / 2 out] and 0x35 [0 auto / 1 manual, 0 stop / 1 near / 2 far]: zoom 0..10 (the zoom
 *   camera, gimbal type 6, reports it: 0xA2 [.., zoom at 3]) and the focus. */
package com.evralix.standin;

import com.evralix.socket.GduCommunication;
import com.evralix.util.ByteUtilsLittleEndian;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DroneSmart {
    /** The boxed target on the video (left, top, right, bottom int16), empty while none is boxed. */
    public static final String TARGET = "target";
    /** Whether the camera still sees the target: [1] in sight (a new box is), [0] gone from the picture (the host's doing). */
    public static final String IN_SIGHT = "inSight";
    /** A gesture the camera sees (the host's doing), empty once reported. */
    public static final String GESTURE = "gesture";
    /** GPS surround: centre (latitude, longitude int32), radius in dm and angle in degrees (int16), empty when off. */
    public static final String SURROUND = "surround";
    /** Picture surround's turn: [1 clockwise / 0 anticlockwise, speed int16]. */
    public static final String SURROUND_SPEED = "surroundSpeed";
    /** Panorama: [type, shots taken], empty when none runs. */
    public static final String PANORAMA = "panorama";
    /** Inclined flight or pull-up: [mode, exit, phase (0 waiting, 1 out, 2 back), angle, distance to go, flown (int16 dm)]. */
    public static final String BIAS = "bias";
    /** Zoom 0..10 and focus [type 0 auto / 1 manual, manual position in steps]. */
    public static final String ZOOM = "zoom";
    public static final String FOCUS = "focus";

    public static final int GESTURES = 0b10;
    public static final int SURROUND_IMG = 0b100;
    public static final int TRACKING = 0b1000;
    public static final int VERTICAL = 0b10000;
    public static final int INCLINED = 0b100000;

    /** Hand signs the gesture algorithm knows: photo, start recording, stop recording. */
    public static final byte PHOTO_SIGN = -31;
    public static final byte RECORD_SIGN = -29;
    public static final byte STOP_SIGN = -30;

    /** The gimbal type (DroneSettings.GIMBAL) of the zoom camera, which reports its zoom (0xA2, byte 3). */
    private static final byte ZOOM_CAMERA = 0x06;

    private static final byte[] DONE = {0};
    private static final byte[] REFUSED = {1};
    private static final int SHOTS = 8;
    /** How far the drone flies in half a second: 5 m, in dm. */
    private static final int STEP = 50;
    /** Tenths of a metre to the 1e-7 degree units of the position. */
    private static final double DM_TO_DEGREES = 1e7 / 1113200.0;
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(run -> {
        Thread thread = new Thread(run, "Drone-smart");
        thread.setDaemon(true);
        return thread;
    });

    private final Drone drone;
    private byte gestures;
    private byte lastGesture;

    private DroneSmart(Drone drone) {
        this.drone = drone;
    }

    public static void install(Drone drone) {
        DroneSmart smart = new DroneSmart(drone);
        for (String key : new String[] {TARGET, GESTURE, SURROUND, PANORAMA, BIAS}) {
            drone.set(key);
        }
        drone.set(IN_SIGHT, (byte) 1);
        drone.set(SURROUND_SPEED, (byte) 1, (byte) 0, (byte) 0);
        drone.set(ZOOM, (byte) 0);
        drone.set(FOCUS, (byte) 0, (byte) 0);
        drone.on(GduCommunication.CMD_VIDEO_TRACK, (d, frame) -> smart.track(frame.frame_content));
        drone.on((byte) 0x3A, (d, frame) -> {
            drone.set(SURROUND_SPEED, Arrays.copyOf(frame.frame_content, 3));
            return null;
        });
        drone.on(GduCommunication.CMD_GPS_SURROUND, (d, frame) -> smart.gpsSurround(frame.frame_content));
        drone.on(GduCommunication.CMD_PANORAMA, (d, frame) -> smart.panorama(frame.frame_content[0]));
        drone.on(GduCommunication.CMD_BIAS_FLY, (d, frame) -> smart.bias(frame.frame_content));
        drone.on(GduCommunication.CMD_VIDEO_LOCATION, (d, frame) -> {
            drone.set(TARGET, frame.frame_content[0] == 1 ? Arrays.copyOfRange(frame.frame_content, 1, 9) : new byte[0]);
            return DONE;
        });
        drone.on(GduCommunication.CMD_GESTURE, (d, frame) -> {
            smart.algorithm(GESTURES, frame.frame_content[0] == 1);
            return DONE;
        });
        drone.on((byte) 0x0B, (d, frame) -> smart.sticks(frame.frame_content));
        drone.on(GduCommunication.CMD_ZOOM, (d, frame) -> {
            int step = frame.frame_content[0] == 1 ? 1 : frame.frame_content[0] == 2 ? -1 : 0;
            drone.set(ZOOM, (byte) Math.max(0, Math.min(10, drone.get(ZOOM)[0] + step)));
            return new byte[] {0, drone.get(ZOOM)[0]};
        });
        drone.on(GduCommunication.CMD_FOCUS, (d, frame) -> {
            byte[] content = frame.frame_content;
            int step = content.length > 1 && content[1] == 1 ? 1 : content.length > 1 && content[1] == 2 ? -1 : 0;
            drone.set(FOCUS, content[0], (byte) (drone.get(FOCUS)[1] + (content[0] == 1 ? step : 0)));
            return DONE;
        });
        CLOCK.schedule(smart::tick, 500, TimeUnit.MILLISECONDS);
    }

    private boolean flying() {
        return drone.get(DroneFlight.FLIGHT)[1] == DroneFlight.FLYING;
    }

    private boolean running(int bit) {
        return (drone.get(DroneFlight.ALGORITHMS)[0] & bit) != 0;
    }

    private void algorithm(int bit, boolean on) {
        int algorithms = drone.get(DroneFlight.ALGORITHMS)[0];
        drone.set(DroneFlight.ALGORITHMS, (byte) (on ? algorithms | bit : algorithms & ~bit));
    }

    /** Video tracking (1..4) and picture surround (5..8) share one tracker: start, end, box, let go. */
    private byte[] track(byte[] content) {
        int cmd = content[0];
        int bit = cmd <= 4 ? TRACKING : SURROUND_IMG;
        switch ((cmd - 1) % 4) {
            case 0:
                if (!flying() || running(TRACKING | SURROUND_IMG)) {
                    return REFUSED;
                }
                algorithm(bit, true);
                return DONE;
            case 1:
                algorithm(bit, false);
                drone.set(TARGET);
                CLOCK.schedule(() -> drone.report((byte) 0x32, Drone.concat(new byte[] {7}, new byte[8])), 100, TimeUnit.MILLISECONDS);
                return DONE;
            case 2:
                if (!running(bit)) {
                    return REFUSED;
                }
                // what the user boxes is in the picture
                drone.set(TARGET, Arrays.copyOfRange(content, 1, 9));
                drone.set(IN_SIGHT, (byte) 1);
                return DONE;
            default:
                drone.set(TARGET);
                return DONE;
        }
    }

    private byte[] gpsSurround(byte[] content) {
        if (content[0] != 1) {
            drone.set(SURROUND);
            return DONE;
        }
        if (!flying()) {
            return REFUSED;
        }
        byte[] centre = drone.get(Drone.POSITION);
        drone.set(SURROUND, Drone.concat(centre, Arrays.copyOfRange(content, 1, 3), new byte[2]));
        return DONE;
    }

    private byte[] panorama(byte type) {
        if (type == 5 || type == 0) {
            drone.set(PANORAMA);
            return DONE;
        }
        if (!flying() || drone.get(PANORAMA).length > 0) {
            return REFUSED;
        }
        drone.set(PANORAMA, type, (byte) 0);
        return DONE;
    }

    private byte[] bias(byte[] content) {
        int mode = content[7] == 1 ? INCLINED : VERTICAL;
        byte[] bias = drone.get(BIAS);
        switch (content[0]) {
            case 2:
                if (!flying() || bias.length > 0) {
                    return REFUSED;
                }
                algorithm(INCLINED, true);
                drone.set(TARGET);
                drone.set(BIAS, Drone.concat(new byte[] {1, content[8], 0, content[5]}, new byte[4]));
                return DONE;
            case 0:
                if (!flying() || (bias.length > 0 && bias[2] != 0)) {
                    return REFUSED;
                }
                algorithm(mode, true);
                drone.set(BIAS, Drone.concat(new byte[] {content[7], content[8], 1, content[5]}, Arrays.copyOfRange(content, 1, 3), new byte[2]));
                return DONE;
            default:
                if (bias.length > 0) {
                    biasDone();
                }
                return DONE;
        }
    }

    private void biasDone() {
        drone.set(BIAS);
        algorithm(VERTICAL | INCLINED, false);
        byte[] content = new byte[11];
        content[0] = 4;
        drone.report((byte) 0x41, content);
    }

    /**
     * The sticks while flying: the throttle climbs or sinks a decimetre a step per 20, the yaw turns a degree per 10,
     * the pitch and the roll fly a decimetre a step per 20 ahead and to the right (of the heading).
     */
    private byte[] sticks(byte[] content) {
        if (content.length >= 4 && flying()) {
            climb(content[2] / 20);
            turn(content[3] / 10);
            move(content[1] / 20, content[0] / 20);
        }
        return null;
    }

    private void move(int aheadDm, int rightDm) {
        double heading = Math.toRadians(ByteUtilsLittleEndian.byte2Int(drone.get(Drone.ATTITUDE), 0));
        byte[] position = drone.get(Drone.POSITION);
        int latitude = ByteUtilsLittleEndian.byte2Int(position, 0);
        double north = aheadDm * Math.cos(heading) - rightDm * Math.sin(heading);
        double east = (aheadDm * Math.sin(heading) + rightDm * Math.cos(heading)) / Math.cos(Math.toRadians(latitude / 1e7));
        drone.set(Drone.POSITION, Drone.concat(Drone.le(latitude + (int) Math.round(north * DM_TO_DEGREES)),
                Drone.le(ByteUtilsLittleEndian.byte2Int(position, 4) + (int) Math.round(east * DM_TO_DEGREES))));
    }

    private void climb(int dm) {
        byte[] height = drone.get(Drone.HEIGHT);
        int now = Math.max(0, (height[0] & 0xFF | (height[1] & 0xFF) << 8) + dm);
        drone.set(Drone.HEIGHT, (byte) now, (byte) (now >> 8));
    }

    private void turn(int degrees) {
        int heading = ByteUtilsLittleEndian.byte2Int(drone.get(Drone.ATTITUDE), 0) + degrees;
        drone.set(Drone.ATTITUDE, Drone.le(((heading % 360) + 360) % 360));
    }

    /** Each half second: what each running mode does and reports. */
    private void tick() {
        if (drone.port() == -1) {
            return;
        }
        try {
            trackTick();
            surroundTick();
            panoramaTick();
            biasTick();
            gestureTick();
            if (drone.get(DroneSettings.GIMBAL)[0] == ZOOM_CAMERA) {
                drone.report((byte) 0xA2, new byte[] {0, 0, 0, drone.get(ZOOM)[0]});
            }
        } finally {
            CLOCK.schedule(this::tick, 500, TimeUnit.MILLISECONDS);
        }
    }

    /** While gestures are on, the last gesture seen and how many were seen (a new one is counted once). */
    private void gestureTick() {
        byte[] gesture = drone.get(GESTURE);
        if (!running(GESTURES)) {
            return;
        }
        if (gesture.length > 0) {
            drone.set(GESTURE);
            lastGesture = gesture[0];
            gestures++;
            // the drone works the camera itself: a photo after the screen's countdown, or the recording
            if (lastGesture == PHOTO_SIGN) {
                CLOCK.schedule(() -> drone.run(GduCommunication.CMD_TAKE_PHOTO, (byte) 0, (byte) 1), 2, TimeUnit.SECONDS);
            } else if (lastGesture == RECORD_SIGN || lastGesture == STOP_SIGN) {
                drone.run(GduCommunication.CMD_RECORD_VIDEO, (byte) (lastGesture == RECORD_SIGN ? 0 : 1), (byte) 0);
            }
        }
        byte[] content = new byte[11];
        content[1] = lastGesture;
        content[10] = gestures;
        drone.report((byte) 0x30, content);
    }

    private void trackTick() {
        byte[] target = drone.get(TARGET);
        if (!running(TRACKING | SURROUND_IMG) || target.length == 0) {
            return;
        }
        if (drone.get(IN_SIGHT)[0] == 0) {
            drone.set(TARGET);
            drone.report((byte) 0x32, Drone.concat(new byte[] {1}, new byte[8]));
            return;
        }
        drone.report((byte) 0x32, Drone.concat(new byte[] {0}, target));
        if (running(SURROUND_IMG)) {
            byte[] speed = drone.get(SURROUND_SPEED);
            int degrees = Math.max(1, ByteUtilsLittleEndian.byte2short(speed, 1) / 50);
            turn(speed[0] == 1 ? degrees : -degrees);
        }
    }

    private void surroundTick() {
        byte[] surround = drone.get(SURROUND);
        if (surround.length == 0) {
            return;
        }
        int radius = ByteUtilsLittleEndian.byte2short(surround, 8);
        int angle = (ByteUtilsLittleEndian.byte2short(surround, 10) + 10) % 360;
        int latitude = ByteUtilsLittleEndian.byte2Int(surround, 0) + (int) (radius * DM_TO_DEGREES * Math.cos(Math.toRadians(angle)));
        int longitude = ByteUtilsLittleEndian.byte2Int(surround, 4) + (int) (radius * DM_TO_DEGREES * Math.sin(Math.toRadians(angle)));
        surround[10] = (byte) angle;
        surround[11] = (byte) (angle >> 8);
        drone.set(SURROUND, surround);
        drone.set(Drone.POSITION, Drone.concat(Drone.le(latitude), Drone.le(longitude)));
        // facing the centre
        drone.set(Drone.ATTITUDE, Drone.le((angle + 180) % 360));
        drone.report((byte) 0x3D, new byte[] {6, surround[10], surround[11]});
    }

    private void panoramaTick() {
        byte[] panorama = drone.get(PANORAMA);
        if (panorama.length == 0) {
            return;
        }
        int shot = panorama[1] + 1;
        if (panorama[0] == 2) {
            drone.set(DroneFlight.GIMBAL, (byte) (-90 * shot / SHOTS));
        } else {
            turn(360 / SHOTS);
        }
        byte[] content = new byte[12];
        content[1] = (byte) shot;
        content[2] = SHOTS;
        content[11] = (byte) (100 * shot / SHOTS);
        drone.report((byte) 0x39, content);
        if (shot == SHOTS) {
            drone.set(PANORAMA);
            byte[] done = new byte[12];
            done[0] = 1;
            drone.report((byte) 0x39, done);
        } else {
            drone.set(PANORAMA, panorama[0], (byte) shot);
        }
    }

    private void biasTick() {
        byte[] bias = drone.get(BIAS);
        if (bias.length == 0) {
            return;
        }
        byte[] content = new byte[11];
        if (bias[2] == 0) {
            byte[] target = drone.get(TARGET);
            content[0] = 2;
            content[2] = (byte) (target.length == 0 ? -1 : 0);
            System.arraycopy(target, 0, content, 3, target.length);
            drone.report((byte) 0x41, content);
            return;
        }
        int toGo = ByteUtilsLittleEndian.byte2short(bias, 4);
        int flown = ByteUtilsLittleEndian.byte2short(bias, 6);
        int step = Math.min(STEP, toGo);
        climb((int) Math.round(step * Math.sin(Math.toRadians(bias[3] & 0xFF)) * (bias[2] == 1 ? 1 : -1)));
        toGo -= step;
        flown += bias[2] == 1 ? step : 0;
        if (toGo == 0 && bias[2] == 1 && (bias[1] & 3) == 2) {
            bias[2] = 2;
            toGo = flown;
        } else if (toGo == 0) {
            biasDone();
            return;
        }
        drone.set(BIAS, Drone.concat(Arrays.copyOf(bias, 4), new byte[] {(byte) toGo, (byte) (toGo >> 8), (byte) flown, (byte) (flown >> 8)}));
        content[0] = 3;
        content[2] = -1;
        drone.report((byte) 0x41, content);
    }
}
