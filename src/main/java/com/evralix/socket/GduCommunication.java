package com.evralix.socket;

import com.evralix.config.GlobalVariable;
import com.evralix.drone.FocusMotion;
import com.evralix.drone.FocusType;
import com.evralix.drone.SwitchType;
import com.evralix.drone.ZoomMotion;
import com.evralix.server.WifiConnConfig;
import com.evralix.socket.control.HolderControl;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.TimeZone;

/**
 * The drone link's commands: each method builds its frame and sends it through the one
 * GduUDPSocket. The reply (same command and serial) reaches the method's callback; reports the
 * drone sends by itself reach the callbacks registered with addCycleACKCB.
 * Numbers go out little-endian, as the drone's frames come in.
 */
public class GduCommunication {

    /*
     * Command table. Content is what the app sends; "->" is the reply the drone answers with (same
     * command and serial; "[0]" is a status byte, 0 = done). Unless said otherwise the reply is
     * [0]. "report 0xNN": the drone then reports progress or state by itself under that command.
     */
    // Targets (frame_To = 0x70 + target)
    public static final byte TO_FLY = 1;
    public static final byte TO_CAMERA = 2;
    public static final byte TO_GIMBAL = 3;
    public static final byte TO_LINK = 4;
    public static final byte TO_SYSTEM = 5;
    public static final byte TO_RC = 6;

    // Flight
    public static final byte CMD_ONE_KEY_FLY = 0x01;          // []  take off
    public static final byte CMD_VERTICAL_LANDING = 0x02;     // []  land
    public static final byte CMD_ONE_KEY_BACK = 0x03;         // []  return home
    public static final byte CMD_BREAK_BACK = 0x04;           // []  brake a return or landing
    public static final byte CMD_LOCK_UNLOCK = 0x05;          // [1 unlock / 0 lock]
    public static final byte CMD_ONE_KEY_LOCK = 0x06;         // []  stop the motors
    public static final byte CMD_SET_LIMIT = 0x07;            // [height cm int32, distance int32]
    public static final byte CMD_GET_LIMIT = 0x08;            // [] -> [0, height cm int32, distance int32]
    public static final byte CMD_SET_BACK_HEIGHT = 0x09;      // [height int16]
    public static final byte CMD_SET_SPEED_LIMIT = 0x0A;      // [x int16, y int16, z int16]
    public static final byte CMD_LOW_BATTERY_BACK = 0x5A;     // [1 return / 0 go on]  (report 0x5B asks)
    // System
    public static final byte CMD_SYN_TIME = 0x10;             // [unix seconds int32, zone minutes int16]
    public static final byte CMD_GET_BATTERY = 0x11;          // [] -> [0, version int32, 4 bytes, battery code]
    public static final byte CMD_GET_AP12_VERSION = 0x13;     // [] -> [0, major, minor]
    public static final byte CMD_GET_UNIQUE = 0x14;           // [] -> serial number text, >= 17 bytes, zero padded
    public static final byte CMD_CLEAR_UP_LOGS = 0x15;        // []  pack the logs for download
    public static final byte CMD_AGPS_FILE = 0x16;            // [1 AGPS / 2 no-fly zones]  file uploaded
    public static final byte CMD_GET_VERSIONS = 0x61;         // [] -> [0, OTA version int64, major, minor]
    // Camera
    public static final byte CMD_SET_PRE_VIDEO_SIZE = 0x1A;   // [size]
    public static final byte CMD_SET_RECORD_SIZE = 0x1B;      // [size]
    public static final byte CMD_SET_PHOTO_SIZE = 0x1C;       // [size]
    public static final byte CMD_SET_SAVE_FORMAT = 0x1D;      // [format]
    public static final byte CMD_SET_VIDEO_COMPRESS = 0x1E;   // [format]
    public static final byte CMD_TEST_SET_CHANGE = 0x1F;      // [code, 1 on / 0 off]
    public static final byte CMD_PRE_CAMERA = 0x20;           // [1 pause / 0 start]  video stream
    public static final byte CMD_SET_BIT_VALUE = 0x21;        // [value]  stream bit rate
    public static final byte CMD_SET_IMG_POWER = 0x22;        // [power]  image link power
    public static final byte CMD_TAKE_PHOTO = 0x23;           // [1 burst / 0 single, count]  (report 0x24)
    public static final byte CMD_RECORD_VIDEO = 0x25;         // [0 start, 1 stop, 2 slow, 3 time-lapse; ratio]  (report 0x26)
    public static final byte CMD_SCALE_PHOTOS = 0x27;         // []  5x photo
    public static final byte CMD_SHIELD_CAMERA = 0x28;        // [1 busy / 0 free]
    public static final byte CMD_CAMERA_MODE = 0x29;          // [0 photo / 1 video]
    public static final byte CMD_GET_CAMERA_ARGS = 0x2A;      // [] -> [0, .., 4 video size, 5 stream index, 6 total int16, 8 free int16, 10, 11 mode, (12 save format)]
    public static final byte CMD_GET_CAMERA_INFO = 0x2B;      // [] -> [0, 1.. camera settings, > 10 bytes]
    public static final byte CMD_SET_EV_WB_ISO = 0x2C;        // [key, value]
    public static final byte CMD_CLEAR_MEDIA = 0x2E;          // []  delete all media
    public static final byte CMD_ZOOM = 0x33;                 // [ZoomMotion key]
    public static final byte CMD_FOCUS = 0x35;                // [0 auto / 1 manual, FocusMotion key]
    // Infrared camera
    public static final byte CMD_IR_LUMINOSITY = (byte) 0xC0;  // [value]
    public static final byte CMD_IR_CONTRAST = (byte) 0xC1;   // [value]
    public static final byte CMD_IR_COLOR = (byte) 0xC2;      // [pseudo colour 0..9]
    public static final byte CMD_IR_AMPLIFICATION = (byte) 0xC3;  // [digital zoom 0..2]
    public static final byte CMD_IR_IMG_MODE = (byte) 0xC4;   // [image mode 0..3]
    public static final byte CMD_IR_THERMOMETRY = (byte) 0xC5;  // [measure type]
    public static final byte CMD_IR_TEMP_SWITCH = (byte) 0xC6;  // [1 on / 0 off]  temperature measuring
    public static final byte CMD_IR_OVERLAY = (byte) 0xC7;    // [0..3]  point / overlay info off, on
    public static final byte CMD_IR_POINT = (byte) 0xC8;      // [x int16, y int16]  on an 800 x 600 picture
    public static final byte CMD_IR_RECTANGLE = (byte) 0xC9;  // [centre x, centre y, width, height int16]
    public static final byte CMD_IR_TAKE_PHOTO = (byte) 0xCA;  // [type, time, count]
    public static final byte CMD_IR_VIDEO_FPS = (byte) 0xCB;  // [fps index]
    public static final byte CMD_IR_PIC_SAVE = (byte) 0xCC;   // [type]
    public static final byte CMD_IR_VIDEO_SAVE = (byte) 0xCD;  // [type]
    public static final byte CMD_IR_FOCAL = (byte) 0xCE;      // [value, 0 stop / 1 add / 2 sub / 3 auto]
    // Gimbal (0x2D: HolderControl's stick frames [0, direction, pitch], [] = stop)
    public static final byte CMD_HOLDER_CONTROL = 0x2D;
    public static final byte CMD_SET_HOLDER_ANGLE = (byte) 0x82;  // [pitch degrees]
    public static final byte CMD_HOLDER_CENTER = (byte) 0x83;  // []
    public static final byte CMD_HOLDER_ROLL = (byte) 0x84;   // [roll]
    // Smart flight
    public static final byte CMD_GESTURE = 0x2F;              // [1 on / 0 off]  (report 0x30)
    public static final byte CMD_VIDEO_TRACK = 0x31;          // [cmd, x1, x2, y1, y2 int16]  (reports 0x32, 0x34)
    public static final byte CMD_OBSTACLE = 0x36;             // [1 on / 0 off, SwitchType key]  (report 0x37)
    public static final byte CMD_PANORAMA = 0x38;             // [type]  (report 0x39)
    public static final byte CMD_GPS_SURROUND = 0x3C;         // [1 on / 0 off, radius int16, height int16]  (report 0x3D)
    public static final byte CMD_BIAS_FLY = 0x40;             // [action, height int16, distance int16, angle int16, mode, exit]  (report 0x41)
    public static final byte CMD_VIDEO_LOCATION = 0x42;       // [1 on / 0 off, x1, x2, y1, y2 int16]
    public static final byte CMD_POSTURE = 0x46;              // [cmd, x1, x2, y1, y2 int16]  (report 0x47)
    // Firmware
    public static final byte CMD_UPDATE_FLY = 0x62;           // [major, minor, md5 16]  (report 0x63 [0 done])
    public static final byte CMD_UPDATE_HOLDER = 0x64;        // [(md5 16)]  (report 0x65)
    public static final byte CMD_UPDATE_BATTERY = 0x66;       // [(md5 16)]
    public static final byte CMD_UPDATE_AP12 = 0x68;          // [name length, name, md5 text]
    public static final byte CMD_UPDATE_OTA = 0x6A;           // [version int64, (md5 16)]  (report 0x6B)
    // Image link
    public static final byte CMD_SET_IMG = 0x6C;              // [a, b]  (1, 6) wireless upgrade on, (6, 1) off
    public static final byte CMD_WIFI_NAME = 0x6D;            // [name UTF-8]
    public static final byte CMD_USB_IMG_PORT = 0x6E;         // [port int16]
    // Remote controller
    public static final byte CMD_MATCH_RC = 0x51;             // []  pair
    public static final byte CMD_GET_RC_SET = 0x52;           // [] -> [0, ControlHand key, C1, C2]
    public static final byte CMD_SET_RC_C1_C2 = 0x53;         // [C1, C2]
    public static final byte CMD_SET_CONTROL_HAND = 0x54;     // [ControlHand key]
    // Route plan and fence (GduMapComm)
    public static final byte CMD_PLAN_PATH = 0x70;            // [count, height int16, (longitude, latitude int32 x1e7) * count]
    public static final byte CMD_PLAN_CONTROL = 0x72;         // [0 stop, 1 fly, 2 pause, 3 go on, 4 clear]  (report 0x73)
    public static final byte CMD_WALL_POINTS = 0x74;          // [count, (longitude, latitude int32 x1e7) * count]  (report 0x76)
    public static final byte CMD_WALL_CLEAR = 0x75;           // []

    private final GduUDPSocket gduSocket = new GduUDPSocket();
    private HolderControl holderControl;

    public GduUDPSocket getGduSocket() {
        return gduSocket;
    }

    /**
     * Opens the link: over the remote controller's USB to its local address, otherwise to the
     * drone's Wi-Fi address. Updates go to the same port.
     */
    public boolean createSocket() {
        String ip;
        int port;
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
            ip = WifiConnConfig.ipAddr_MG03_USB;
            port = WifiConnConfig.port_MG03_USB;
        } else {
            ip = WifiConnConfig.ipAddr;
            port = WifiConnConfig.port;
        }
        try {
            return gduSocket.createSocket(ip, port, port);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void disconnSocket() {
        stopControlHolder();
        gduSocket.closeConnSocket();
    }

    public void onDestory() {
        disconnSocket();
    }

    public void addCycleACKCB(byte cmd, SocketCallBack cb) {
        gduSocket.addCycleAck(cmd, cb);
    }

    public void removeCycleACKCB(byte cmd) {
        gduSocket.removeCycleAck(cmd);
    }

    private void send(SocketCallBack cb, byte cmd, byte to, byte... content) {
        gduSocket.sendMsg(cb, cmd, to, content);
    }

    /* ---------- flight ---------- */

    public void oneKeyFly(SocketCallBack cb) {
        send(cb, CMD_ONE_KEY_FLY, TO_FLY);
    }

    public void verticalLanding(SocketCallBack cb) {
        send(cb, CMD_VERTICAL_LANDING, TO_FLY);
    }

    public void oneKeyBack(SocketCallBack cb) {
        send(cb, CMD_ONE_KEY_BACK, TO_FLY);
    }

    public void breakBackModel(SocketCallBack cb) {
        send(cb, CMD_BREAK_BACK, TO_FLY);
    }

    /** unlock true starts the motors, false stops them. */
    public void lockOrUnLockDrone(boolean unlock, SocketCallBack cb) {
        send(cb, CMD_LOCK_UNLOCK, TO_FLY, bool(unlock));
    }

    public void oneKeyLockDrone(SocketCallBack cb) {
        send(cb, CMD_ONE_KEY_LOCK, TO_FLY);
    }

    /** Answer to the low-battery question: true returns home, false flies on. */
    public void lowBatteryBack(boolean back, SocketCallBack cb) {
        send(cb, CMD_LOW_BATTERY_BACK, TO_FLY, bool(back));
    }

    /** height in cm, distance as the drone counts it. */
    public void setDroneLimitValue(int height, int distance, SocketCallBack cb) {
        byte[] content = new byte[8];
        putInt(content, 0, height);
        putInt(content, 4, distance);
        send(cb, CMD_SET_LIMIT, TO_FLY, content);
    }

    public void getDroneLimitArgs(SocketCallBack cb) {
        send(cb, CMD_GET_LIMIT, TO_FLY);
    }

    public void setDroneBackHeight(short height, SocketCallBack cb) {
        byte[] content = new byte[2];
        putShort(content, 0, height);
        send(cb, CMD_SET_BACK_HEIGHT, TO_FLY, content);
    }

    public void setSpeedLimit(short speedX, short speedY, short speedZ, SocketCallBack cb) {
        byte[] content = new byte[6];
        putShort(content, 0, speedX);
        putShort(content, 2, speedY);
        putShort(content, 4, speedZ);
        send(cb, CMD_SET_SPEED_LIMIT, TO_FLY, content);
    }

    /* ---------- system ---------- */

    /** Sends the phone's clock: unix seconds and the zone offset in minutes. */
    public void synTime(SocketCallBack cb) {
        long now = System.currentTimeMillis();
        byte[] content = new byte[6];
        putInt(content, 0, (int) (now / 1000));
        putShort(content, 4, TimeZone.getDefault().getOffset(now) / 60000);
        send(cb, CMD_SYN_TIME, TO_SYSTEM, content);
    }

    /** The reply comes to the 0x61 cycle callback too (FirmwareVersion passes no callback). */
    public void getVersions(SocketCallBack cb) {
        GduFrame frame = gduSocket.createFrame(CMD_GET_VERSIONS, TO_SYSTEM);
        frame.isUpdate = true;
        gduSocket.addSendFrame(frame, cb);
    }

    public void getBatterInfo(SocketCallBack cb) {
        send(cb, CMD_GET_BATTERY, TO_SYSTEM);
    }

    public void getAp12Version(SocketCallBack cb) {
        send(cb, CMD_GET_AP12_VERSION, TO_RC);
    }

    public void getUnique(SocketCallBack cb) {
        send(cb, CMD_GET_UNIQUE, TO_SYSTEM);
    }

    public void clearUpLogs(SocketCallBack cb) {
        send(cb, CMD_CLEAR_UP_LOGS, TO_SYSTEM);
    }

    /* ---------- camera ---------- */

    public void setPreVideoSize(byte size, SocketCallBack cb) {
        send(cb, CMD_SET_PRE_VIDEO_SIZE, TO_CAMERA, size);
    }

    public void setRecordSize(byte size, SocketCallBack cb) {
        send(cb, CMD_SET_RECORD_SIZE, TO_CAMERA, size);
    }

    public void setPhotoSize(byte size, SocketCallBack cb) {
        send(cb, CMD_SET_PHOTO_SIZE, TO_CAMERA, size);
    }

    public void setSaveFormat(SocketCallBack cb, byte format) {
        send(cb, CMD_SET_SAVE_FORMAT, TO_CAMERA, format);
    }

    public void setVideoCompressFormat(byte format, SocketCallBack cb) {
        send(cb, CMD_SET_VIDEO_COMPRESS, TO_CAMERA, format);
    }

    public void testSetChange(SocketCallBack cb, byte code, boolean on) {
        send(cb, CMD_TEST_SET_CHANGE, TO_CAMERA, code, bool(on));
    }

    /** pause true stops the video stream, false starts it. */
    public void beginOrPausePreCamera(boolean pause, SocketCallBack cb) {
        send(cb, CMD_PRE_CAMERA, TO_CAMERA, bool(pause));
    }

    public void setCurrentBitValue(byte value, SocketCallBack cb) {
        send(cb, CMD_SET_BIT_VALUE, TO_CAMERA, value);
    }

    public void setImgPower(byte power, SocketCallBack cb) {
        send(cb, CMD_SET_IMG_POWER, TO_LINK, power);
    }

    public void takePhoto(byte isContinue, byte num, SocketCallBack cb) {
        send(cb, CMD_TAKE_PHOTO, TO_CAMERA, isContinue, num);
    }

    /** type 0 start, 1 stop, 2 slow motion, 3 time-lapse; ratio the slow/fast factor. */
    public void recordVideo(byte type, byte ratio, SocketCallBack cb) {
        send(cb, CMD_RECORD_VIDEO, TO_CAMERA, type, ratio);
    }

    public void changeScalePhotosALG(SocketCallBack cb) {
        send(cb, CMD_SCALE_PHOTOS, TO_CAMERA);
    }

    public void shieldCamera(SocketCallBack cb, byte command) {
        send(cb, CMD_SHIELD_CAMERA, TO_CAMERA, command);
    }

    /** isPhoto true switches to photo mode, false to video mode. */
    public void switchCameraRecordModel(boolean isPhoto, SocketCallBack cb) {
        send(cb, CMD_CAMERA_MODE, TO_CAMERA, isPhoto ? (byte) 0 : (byte) 1);
    }

    public void getCameraArgs(SocketCallBack cb) {
        send(cb, CMD_GET_CAMERA_ARGS, TO_CAMERA);
    }

    public void getCameraInfo(SocketCallBack cb) {
        send(cb, CMD_GET_CAMERA_INFO, TO_CAMERA);
    }

    public void setCamera_EVWBISO(byte key, byte value, SocketCallBack cb) {
        send(cb, CMD_SET_EV_WB_ISO, TO_CAMERA, key, value);
    }

    public void clearMedia(SocketCallBack cb) {
        send(cb, CMD_CLEAR_MEDIA, TO_CAMERA);
    }

    public void zoom(ZoomMotion motion, SocketCallBack cb) {
        send(cb, CMD_ZOOM, TO_CAMERA, motion.getKey());
    }

    /** motion is only read for manual focus. */
    public void focus(FocusType type, FocusMotion motion, SocketCallBack cb) {
        byte step = motion == null ? FocusMotion.STOP_FOCUS.getKey() : motion.getKey();
        send(cb, CMD_FOCUS, TO_CAMERA, type == FocusType.MANUAL_FOCUS ? (byte) 1 : (byte) 0, step);
    }

    /* ---------- infrared camera ---------- */

    public void setLuminosity(SocketCallBack cb, byte value) {
        send(cb, CMD_IR_LUMINOSITY, TO_CAMERA, value);
    }

    public void setContrast(SocketCallBack cb, byte value) {
        send(cb, CMD_IR_CONTRAST, TO_CAMERA, value);
    }

    public void setColor(SocketCallBack cb, byte value) {
        send(cb, CMD_IR_COLOR, TO_CAMERA, value);
    }

    public void setAmplification(SocketCallBack cb, byte value) {
        send(cb, CMD_IR_AMPLIFICATION, TO_CAMERA, value);
    }

    public void setImgMode(byte mode, SocketCallBack cb) {
        send(cb, CMD_IR_IMG_MODE, TO_CAMERA, mode);
    }

    public void setThermometryType(SocketCallBack cb, byte type) {
        send(cb, CMD_IR_THERMOMETRY, TO_CAMERA, type);
    }

    public void setTempSwitch(SocketCallBack cb, boolean on) {
        send(cb, CMD_IR_TEMP_SWITCH, TO_CAMERA, bool(on));
    }

    public void setOverlay(SocketCallBack cb, byte value) {
        send(cb, CMD_IR_OVERLAY, TO_CAMERA, value);
    }

    public void setPointPosition(SocketCallBack cb, short x, short y) {
        byte[] values = new byte[4];
        putShort(values, 0, x);
        putShort(values, 2, y);
        send(cb, CMD_IR_POINT, TO_CAMERA, values);
    }

    public void setRectangle(SocketCallBack cb, short centerX, short centerY, short width, short height) {
        byte[] values = new byte[8];
        putShort(values, 0, centerX);
        putShort(values, 2, centerY);
        putShort(values, 4, width);
        putShort(values, 6, height);
        send(cb, CMD_IR_RECTANGLE, TO_CAMERA, values);
    }

    public void setTakePhoto(SocketCallBack cb, byte type, byte time, byte num) {
        send(cb, CMD_IR_TAKE_PHOTO, TO_CAMERA, type, time, num);
    }

    public void setInfraredVideoFps(SocketCallBack cb, byte fps) {
        send(cb, CMD_IR_VIDEO_FPS, TO_CAMERA, fps);
    }

    public void setPicSaveType(SocketCallBack cb, byte type) {
        send(cb, CMD_IR_PIC_SAVE, TO_CAMERA, type);
    }

    public void setVideoSaveType(SocketCallBack cb, byte type) {
        send(cb, CMD_IR_VIDEO_SAVE, TO_CAMERA, type);
    }

    public void setFocalDistance(SocketCallBack cb, byte value, byte type) {
        send(cb, CMD_IR_FOCAL, TO_CAMERA, value, type);
    }

    /* ---------- gimbal ---------- */

    /**
     * Starts (or updates) the gimbal stick frames HolderControl sends every 200 ms; 0x80 / 128 is
     * the neutral value of an axis.
     */
    public void beginControlHolder(byte roll, byte pitch, byte direction) {
        if (holderControl == null || !holderControl.isAlive()) {
            holderControl = new HolderControl(gduSocket);
            holderControl.update(roll, pitch, direction);
            holderControl.startThread();
        } else {
            holderControl.update(roll, pitch, direction);
        }
    }

    public void stopControlHolder() {
        if (holderControl != null) {
            holderControl.stopThread();
            holderControl = null;
        }
    }

    public void setHolderAngle(byte angle, SocketCallBack cb) {
        send(cb, CMD_SET_HOLDER_ANGLE, TO_GIMBAL, angle);
    }

    public void holderBack2Center(SocketCallBack cb) {
        send(cb, CMD_HOLDER_CENTER, TO_GIMBAL);
    }

    public void holderRollChange(byte roll) {
        send(null, CMD_HOLDER_ROLL, TO_GIMBAL, roll);
    }

    /* ---------- smart flight ---------- */

    public void gestureALG(boolean on, SocketCallBack cb) {
        send(cb, CMD_GESTURE, TO_FLY, bool(on));
    }

    /** cmd says what to do with the tracking (1..8); x1, x2, y1, y2 the target on the video. */
    public void videoTrackOrSurrondALG(byte cmd, short x1, short x2, short y1, short y2, SocketCallBack cb) {
        send(cb, CMD_VIDEO_TRACK, TO_FLY, cmdAndRect(cmd, x1, x2, y1, y2));
    }

    public void obstacleALG(boolean on, SocketCallBack cb) {
        obstacleALG(on, SwitchType.OBSTACLE_TYPE_MAIN, cb);
    }

    public void obstacleALG(boolean on, SwitchType type, SocketCallBack cb) {
        send(cb, CMD_OBSTACLE, TO_FLY, bool(on), type.getKey());
    }

    public void panoramaALG(byte type, SocketCallBack cb) {
        send(cb, CMD_PANORAMA, TO_FLY, type);
    }

    public void gpsSurrondALG(boolean on, short radius, short height, SocketCallBack cb) {
        byte[] content = new byte[5];
        content[0] = bool(on);
        putShort(content, 1, radius);
        putShort(content, 3, height);
        send(cb, CMD_GPS_SURROUND, TO_FLY, content);
    }

    public void biasFly(SocketCallBack cb, byte action, short height, short distance, short angle, byte mode, byte exitModel) {
        byte[] content = new byte[9];
        content[0] = action;
        putShort(content, 1, height);
        putShort(content, 3, distance);
        putShort(content, 5, angle);
        content[7] = mode;
        content[8] = exitModel;
        send(cb, CMD_BIAS_FLY, TO_FLY, content);
    }

    public void videoLocation(boolean on, SocketCallBack cb, short x1, short x2, short y1, short y2) {
        send(cb, CMD_VIDEO_LOCATION, TO_FLY, cmdAndRect(bool(on), x1, x2, y1, y2));
    }

    public void openPosture(byte cmd, short x1, short x2, short y1, short y2, SocketCallBack cb) {
        send(cb, CMD_POSTURE, TO_FLY, cmdAndRect(cmd, x1, x2, y1, y2));
    }

    /* ---------- firmware ---------- */

    public void sendUpdateFM(byte bigVersion, byte smallVersion, byte[] md5, SocketCallBack cb) {
        byte[] hash = md5 == null ? new byte[0] : md5;
        byte[] content = new byte[2 + hash.length];
        content[0] = bigVersion;
        content[1] = smallVersion;
        System.arraycopy(hash, 0, content, 2, hash.length);
        send(cb, CMD_UPDATE_FLY, TO_FLY, content);
    }

    public void updateHolder(SocketCallBack cb) {
        send(cb, CMD_UPDATE_HOLDER, TO_GIMBAL);
    }

    public void updateHolder(SocketCallBack cb, byte[] md5) {
        send(cb, CMD_UPDATE_HOLDER, TO_GIMBAL, md5);
    }

    public void updateBattery(SocketCallBack cb) {
        send(cb, CMD_UPDATE_BATTERY, TO_SYSTEM);
    }

    public void updateBattery(SocketCallBack cb, byte[] md5) {
        send(cb, CMD_UPDATE_BATTERY, TO_SYSTEM, md5);
    }

    public void sendUpdateOTA(long version, SocketCallBack cb) {
        sendUpdateOTA(version, new byte[0], cb);
    }

    public void sendUpdateOTA(long version, byte[] md5, SocketCallBack cb) {
        byte[] content = new byte[8 + md5.length];
        putLong(content, 0, version);
        System.arraycopy(md5, 0, content, 8, md5.length);
        send(cb, CMD_UPDATE_OTA, TO_SYSTEM, content);
    }

    /** Tells the remote controller to install the AP12 file it got by FTP. */
    public void updateAp12(SocketCallBack cb, String fileName, String md5) {
        byte[] name = fileName.getBytes(Charset.forName("UTF-8"));
        byte[] hash = md5.getBytes(Charset.forName("UTF-8"));
        byte[] content = new byte[1 + name.length + hash.length];
        content[0] = (byte) name.length;
        System.arraycopy(name, 0, content, 1, name.length);
        System.arraycopy(hash, 0, content, 1 + name.length, hash.length);
        send(cb, CMD_UPDATE_AP12, TO_RC, content);
    }

    /* ---------- image link ---------- */

    public void setImgSet(byte first, byte second, SocketCallBack cb) {
        send(cb, CMD_SET_IMG, TO_LINK, first, second);
    }

    public void changeWIFIName(String name, SocketCallBack cb) {
        send(cb, CMD_WIFI_NAME, TO_LINK, name.getBytes(Charset.forName("UTF-8")));
    }

    public void changeUSBConnIMGPORT(short port, SocketCallBack cb) {
        byte[] content = new byte[2];
        putShort(content, 0, port);
        send(cb, CMD_USB_IMG_PORT, TO_LINK, content);
    }

    /* ---------- remote controller ---------- */

    public void matchRC(SocketCallBack cb) {
        send(cb, CMD_MATCH_RC, TO_RC);
    }

    public void getRCSet(SocketCallBack cb) {
        send(cb, CMD_GET_RC_SET, TO_RC);
    }

    public void setRCC1AndC2(byte c1, byte c2, SocketCallBack cb) {
        send(cb, CMD_SET_RC_C1_C2, TO_RC, c1, c2);
    }

    /* ---------- byte helpers (little-endian) ---------- */

    private static byte bool(boolean b) {
        return b ? (byte) 1 : (byte) 0;
    }

    private static byte[] cmdAndRect(byte cmd, short x1, short x2, short y1, short y2) {
        byte[] content = new byte[9];
        content[0] = cmd;
        putShort(content, 1, x1);
        putShort(content, 3, x2);
        putShort(content, 5, y1);
        putShort(content, 7, y2);
        return content;
    }

    static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    static void putInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    static void putLong(byte[] b, int off, long v) {
        for (int i = 0; i < 8; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }
}
