/* Stand-in for the aircraft's settings, part of the drone (a device; a plain stand-in): the answers Drone gives to the
 * settings screens' commands (GduCommunication's table), over the drone's kept state, so that reading a setting back
 * gives what was set: flight limits and return height, the remote controller's stick mode and C1/C2, the camera's
 * sizes and save format, the video link's power, the compass calibration
 * (it follows the drone's heading, Drone.ATTITUDE), the infrared camera's settings (read back by 0x2B), the gimbal
 * type (DroneFlight's 0x81 report carries it) and the video link's channel scan (report 0x6F), each second. */
package com.evralix.standin;

import com.evralix.socket.GduCommunication;
import com.evralix.util.ByteUtilsLittleEndian;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DroneSettings {
    /** State keys. */
    public static final String RC_HAND = "rcHand";
    public static final String RC_C1_C2 = "rcC1C2";
    public static final String VIDEO_SIZE = "videoSize";
    public static final String PREVIEW_SIZE = "previewSize";
    public static final String PHOTO_SIZE = "photoSize";
    public static final String SAVE_FORMAT = "saveFormat";
    public static final String CAMERA_MODE = "cameraMode";
    /** The card: total and free space (int16 each, as the camera counts them). */
    public static final String CARD = "card";
    /** The gimbal's type code in its 0x81 report: 0x09 the standard camera, 0x0A the infrared one (GTIR800). */
    public static final String GIMBAL = "gimbalType";
    /** The infrared camera's settings, one byte each, in IR_COMMANDS order. */
    public static final String IR = "ir";
    private static final byte[] IR_COMMANDS = {GduCommunication.CMD_IR_VIDEO_FPS, GduCommunication.CMD_IR_PIC_SAVE,
            GduCommunication.CMD_IR_VIDEO_SAVE, GduCommunication.CMD_IR_THERMOMETRY, GduCommunication.CMD_IR_TEMP_SWITCH,
            GduCommunication.CMD_IR_IMG_MODE, GduCommunication.CMD_IR_COLOR, GduCommunication.CMD_IR_AMPLIFICATION,
            GduCommunication.CMD_IR_LUMINOSITY, GduCommunication.CMD_IR_CONTRAST};
    /** Compass calibration: [step to do (1 turn it level, 2 nose down, 3 done), quarters of heading seen (bits)]. */
    public static final String CALIBRATION = "calibration";
    /** Pairs of (channel, signal byte) the video link hears; the app shows 100 - signal as how busy it is. */
    public static final String CHANNEL_SCAN = "channelScan";

    private static final byte[] DONE = {0};
    private static final byte CMD_RECTIFY = 0x0C;

    private DroneSettings() {
    }

    public static void install(final Drone drone) {
        // limits as the drone starts: 120 m high, 1000 m far (value * 100 + 2000, see FlySetBiz)
        drone.set(key(GduCommunication.CMD_SET_LIMIT), le(120 * 100 + 2000, 1000 * 100 + 2000));
        drone.keep(GduCommunication.CMD_SET_BACK_HEIGHT, GduCommunication.CMD_SET_BACK_HEIGHT);
        drone.set(key(GduCommunication.CMD_SET_BACK_HEIGHT), (byte) 0xF4, (byte) 0x01);

        drone.set(RC_HAND, (byte) 1);
        drone.set(RC_C1_C2, (byte) 0, (byte) 0);
        store(drone, GduCommunication.CMD_SET_CONTROL_HAND, RC_HAND);
        store(drone, GduCommunication.CMD_SET_RC_C1_C2, RC_C1_C2);
        drone.on(GduCommunication.CMD_GET_RC_SET, (d, frame) -> Drone.concat(DONE, d.get(RC_HAND), d.get(RC_C1_C2)));

        drone.set(VIDEO_SIZE, (byte) 5);
        drone.set(PREVIEW_SIZE, (byte) 2);
        drone.set(PHOTO_SIZE, (byte) 0);
        drone.set(SAVE_FORMAT, (byte) 0);
        drone.set(CAMERA_MODE, (byte) 0);
        drone.set(CARD, le16(29800, 21400));
        store(drone, GduCommunication.CMD_SET_RECORD_SIZE, VIDEO_SIZE);
        store(drone, GduCommunication.CMD_SET_PRE_VIDEO_SIZE, PREVIEW_SIZE);
        store(drone, GduCommunication.CMD_SET_PHOTO_SIZE, PHOTO_SIZE);
        store(drone, GduCommunication.CMD_SET_SAVE_FORMAT, SAVE_FORMAT);
        store(drone, GduCommunication.CMD_CAMERA_MODE, CAMERA_MODE);
        // [0, EV, WB, ISO (DroneFlight's camera settings), video size, preview size, card total and free, photo size, mode, save format (1 JPG, 2 RAW)]
        drone.on(GduCommunication.CMD_GET_CAMERA_ARGS, (d, frame) -> Drone.concat(new byte[] {0, d.get(DroneFlight.CAMERA + 1)[0],
                d.get(DroneFlight.CAMERA + 2)[0], d.get(DroneFlight.CAMERA + 3)[0]}, d.get(VIDEO_SIZE),
                d.get(PREVIEW_SIZE), d.get(CARD), d.get(PHOTO_SIZE), d.get(CAMERA_MODE),
                new byte[] {(byte) (d.get(SAVE_FORMAT)[0] + 1)}));

        // the infrared camera: each setting kept; overlay 0/1 is the point info, 2/3 the overlay info
        drone.set(GIMBAL, (byte) 0x09);
        drone.set(IR, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 50, (byte) 50);
        for (int i = 0; i < IR_COMMANDS.length; i++) {
            final int field = i;
            drone.on(IR_COMMANDS[i], (d, frame) -> {
                byte[] ir = d.get(IR);
                ir[field] = frame.frame_content[0];
                d.set(IR, ir);
                return DONE;
            });
        }
        drone.set(key(GduCommunication.CMD_IR_OVERLAY), (byte) 0, (byte) 0);
        drone.on(GduCommunication.CMD_IR_OVERLAY, (d, frame) -> {
            byte[] overlay = d.get(key(GduCommunication.CMD_IR_OVERLAY));
            overlay[frame.frame_content[0] / 2] = (byte) (frame.frame_content[0] % 2);
            d.set(key(GduCommunication.CMD_IR_OVERLAY), overlay);
            return DONE;
        });
        drone.on(GduCommunication.CMD_GET_CAMERA_INFO, (d, frame) -> cameraInfo(d));

        // the video link's power, as the test screen sets it (the gimbal's pitch is DroneFlight's)
        drone.keep(GduCommunication.CMD_SET_IMG_POWER, GduCommunication.CMD_SET_IMG_POWER);


        // compass calibration (0x0C [step]): the drone reports the step to do under the same command; a step is done
        // once the drone's heading has been through all four quarters
        drone.on(CMD_RECTIFY, (d, frame) -> {
            d.set(CALIBRATION, frame.frame_content[0], (byte) 0);
            d.report(CMD_RECTIFY, new byte[] {frame.frame_content[0]});
            return DONE;
        });

        drone.set(CHANNEL_SCAN, (byte) 36, (byte) 88, (byte) 40, (byte) 75, (byte) 44, (byte) 92, (byte) 48,
                (byte) 70, (byte) 149, (byte) 72, (byte) 153, (byte) 95, (byte) 157, (byte) 80, (byte) 161, (byte) 66,
                (byte) 165, (byte) 90);
        Thread scan = new Thread(() -> {
            for (int tick = 0; drone.port() > 0; tick++) {
                if (tick % 4 == 0) {
                    drone.report((byte) 0x6F, Drone.concat(DONE, drone.get(CHANNEL_SCAN), DONE));
                }
                calibrate(drone);
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Drone-channel-scan");
        scan.setDaemon(true);
        scan.start();
    }

    /**
     * 0x2B: [0, 1: image mode (bits 1-2), fps (bit 3); 2: pseudo colour (high nibble), zoom (bits 0-1); 3: measuring
     * off (bit 0), point info (1), overlay info (2), measure area (4); 4: photo store (bits 3-4), video store (5-7);
     * 5, 6: photo time and count; 7: luminosity; 8: contrast; 9..11]
     */
    private static byte[] cameraInfo(Drone drone) {
        byte[] ir = drone.get(IR);
        byte[] overlay = drone.get(key(GduCommunication.CMD_IR_OVERLAY));
        byte[] info = new byte[12];
        info[1] = (byte) (ir[5] << 1 | ir[0] << 3);
        info[2] = (byte) (ir[6] << 4 | ir[7]);
        info[3] = (byte) ((ir[4] == 0 ? 1 : 0) | overlay[0] << 1 | overlay[1] << 2 | ir[3] << 4);
        info[4] = (byte) (ir[1] << 3 | ir[2] << 5);
        info[7] = ir[8];
        info[8] = ir[9];
        return info;
    }

    private static void calibrate(Drone drone) {
        byte[] calibration = drone.get(CALIBRATION);
        if (calibration.length != 2 || calibration[0] >= 3) {
            return;
        }
        int quarter = Math.floorMod(ByteUtilsLittleEndian.byte2Int(drone.get(Drone.ATTITUDE), 0), 360) / 90;
        calibration[1] |= 1 << quarter;
        if (calibration[1] == 15) {
            calibration[0]++;
            calibration[1] = 0;
            drone.report(CMD_RECTIFY, new byte[] {calibration[0]});
        }
        drone.set(CALIBRATION, calibration);
    }

    /** The command's content is kept under the key; answered done. */
    private static void store(Drone drone, byte command, String key) {
        drone.on(command, (d, frame) -> {
            d.set(key, frame.frame_content);
            return DONE;
        });
    }

    /** Where Drone.keep stores a set command's content. */
    public static String key(byte setCommand) {
        return "cmd" + (setCommand & 0xFF);
    }

    private static byte[] le(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private static byte[] le16(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            buffer.putShort((short) value);
        }
        return buffer.array();
    }
}
