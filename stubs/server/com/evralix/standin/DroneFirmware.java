/* Stand-in for the drone's firmware upgrade, part of the drone stand-in (Drone, a device; not its firmware): it reports
 * the versions the drone runs (0x61: OTA version, flight controller major and minor), keeps the packages the app
 * uploads to uav.cgi?fileName=NAME (handed on by DroneHttp) while they fit in the room it has, and installs one when an
 * update command names it by its MD5 (the first 16 characters the command carries): it answers done, reports the end
 * of the install (0x63 flight controller, 0x65 gimbal, 0x6B OTA) and from then on reports the new version. */
package com.evralix.standin;

import com.evralix.socket.GduCommunication;
import com.evralix.socket.GduFrame;
import com.evralix.util.ByteUtilsLittleEndian;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class DroneFirmware {
    /** State keys: the flight controller's version (major, minor: 1, 20 is "1.2"), the OTA version (int64, seconds). */
    public static final String FLY_VERSION = "flyVersion";
    public static final String OTA_VERSION = "otaVersion";
    /** Bytes of room for uploaded packages (int); a bigger package is refused. */
    public static final String ROOM = "firmwareRoom";
    /** How long an install takes before the drone reports it done, in ms. */
    public static final long INSTALL_MILLIS = 1000;

    private static volatile DroneFirmware current;
    private final Drone drone;
    private final Map<String, byte[]> packages = new ConcurrentHashMap<>();

    private DroneFirmware(Drone drone) {
        this.drone = drone;
    }

    /** Adds the version read, the update commands and the upload to the drone (the one uav.cgi uploads go to). */
    public static void install(Drone drone) {
        DroneFirmware firmware = new DroneFirmware(drone);
        drone.set(FLY_VERSION, (byte) 1, (byte) 20);
        drone.set(OTA_VERSION, Arrays.copyOf(Drone.le(1546300800), 8));
        drone.set(ROOM, Drone.le(16 << 20));
        drone.on(GduCommunication.CMD_GET_VERSIONS, (d, frame) -> Drone.concat(new byte[1], d.get(OTA_VERSION), d.get(FLY_VERSION)));
        drone.on(GduCommunication.CMD_UPDATE_FLY, (d, frame) -> firmware.update(frame, 2,
                name -> name.startsWith("GDUUpdate_") && name.endsWith(".tar.gz"), (byte) 0x63,
                () -> d.set(FLY_VERSION, frame.frame_content[0], frame.frame_content[1])));
        drone.on(GduCommunication.CMD_UPDATE_HOLDER, (d, frame) -> firmware.update(frame, 0, "GDUSMB.bin"::equals,
                (byte) 0x65, () -> { }));
        drone.on(GduCommunication.CMD_UPDATE_BATTERY, (d, frame) -> firmware.update(frame, 0, "battery.hex"::equals,
                (byte) 0, () -> { }));
        drone.on(GduCommunication.CMD_UPDATE_OTA, (d, frame) -> firmware.update(frame, 8, name -> name.endsWith(".des3"),
                (byte) 0x6B, () -> d.set(OTA_VERSION, Arrays.copyOf(frame.frame_content, 8))));
        current = firmware;
    }

    /**
     * Installs the uploaded package the name test takes whose MD5 starts with the command's 16 characters from md5At
     * (any such package when the command carries none): [0], then after INSTALL_MILLIS the new version and the
     * report [0]; no such package: [1].
     */
    private byte[] update(GduFrame frame, int md5At, Predicate<String> named, byte report, Runnable installed) {
        byte[] content = frame.frame_content;
        String md5 = content.length >= md5At + 16 ? new String(content, md5At, 16, StandardCharsets.US_ASCII) : "";
        for (Map.Entry<String, byte[]> one : packages.entrySet()) {
            if (named.test(one.getKey()) && Firmware.md5(one.getValue()).startsWith(md5)) {
                packages.remove(one.getKey());
                Thread thread = new Thread(() -> {
                    try {
                        Thread.sleep(INSTALL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    installed.run();
                    if (report != 0) {
                        drone.report(report, new byte[1]);
                    }
                }, "DroneFirmware-install");
                thread.setDaemon(true);
                thread.start();
                return new byte[1];
            }
        }
        return new byte[] {1};
    }

    /** A file the app uploaded to this drone that it keeps (such as the no-fly zones, "nfz"), or null. */
    static byte[] file(Drone drone, String fileName) {
        DroneFirmware firmware = current;
        return firmware != null && firmware.drone == drone ? firmware.packages.get(fileName) : null;
    }

    /**
     * POST uav.cgi?fileName=NAME: keeps the body as a package, and as the file keep in the drone's folder (200); one
     * bigger than the room, or cut short: 507.
     */
    static void upload(HttpExchange exchange, String fileName, File keep) throws IOException {
        DroneFirmware firmware = current;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String length = exchange.getRequestHeaders().getFirst("Content-Length");
        boolean whole = length != null && Long.parseLong(length) == body.size();
        boolean fits = firmware != null && body.size() <= ByteUtilsLittleEndian.byte2Int(firmware.drone.get(ROOM), 0);
        if (whole && fits) {
            firmware.packages.put(fileName, body.toByteArray());
            if (keep != null && (keep.getParentFile().isDirectory() || keep.getParentFile().mkdirs())) {
                Files.write(keep.toPath(), body.toByteArray());
            }
        }
        exchange.sendResponseHeaders(whole && fits ? 200 : 507, -1);
        exchange.close();
    }
}
