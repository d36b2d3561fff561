/* Part of the drone stand-in (a device, a plain stand-in): the route plan and the electronic fence of the map. It
 * takes the waypoints (0x70: count, height int16 in m, longitude and latitude int32 in 1e-7 degrees each) and counts
 * them in its 0xBC report (byte 27), flies them on 0x72 (1 fly, 2 pause, 3 go on, 0 stop, 4 clear), moving its
 * reported position to one waypoint a second and reporting the route's state (0x73: 0 none, 1 flying, 2 paused,
 * 3 done), and keeps the fence's corners (0x74, reported as 0x76 [0 inside, corners]; 0x75 clears it: [2, 0]). A route
 * with a waypoint inside a no-fly zone of the zone file the app uploaded to the drone ("nfz", in the format of the
 * app's NoFlyZoneHelper) that is in force now is refused ([1]) and not taken, so the drone then reports no
 * waypoints. */
package com.evralix.standin;

import com.evralix.socket.GduCommunication;
import com.evralix.util.ByteUtilsLittleEndian;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DroneRoute {
    /** The waypoints as taken: (longitude, latitude int32) each. */
    public static final String WAYPOINTS = "waypoints";
    /** The route's height in m (int16). */
    public static final String ROUTE_HEIGHT = "routeHeight";
    /** The fence's corners: (longitude, latitude int32) each. */
    public static final String FENCE = "fence";

    private static final byte[] DONE = {0};
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(run -> {
        Thread thread = new Thread(run, "Drone-route");
        thread.setDaemon(true);
        return thread;
    });

    private final Drone drone;
    private volatile byte routeState;
    private int next;

    private DroneRoute(Drone drone) {
        this.drone = drone;
    }

    public static void install(Drone drone) {
        DroneRoute route = new DroneRoute(drone);
        drone.set(WAYPOINTS);
        drone.set(ROUTE_HEIGHT, (byte) 0, (byte) 0);
        drone.set(FENCE);
        drone.on(GduCommunication.CMD_PLAN_PATH, (d, frame) -> route.take(frame.frame_content));
        drone.on(GduCommunication.CMD_PLAN_CONTROL, (d, frame) -> route.control(frame.frame_content[0]));
        drone.on(GduCommunication.CMD_WALL_POINTS, (d, frame) -> {
            byte[] content = frame.frame_content;
            drone.set(FENCE, Arrays.copyOfRange(content, 1, 1 + (content[0] & 0xFF) * 8));
            d.report((byte) 0x76, new byte[] {0, content[0]});
            return DONE;
        });
        drone.on(GduCommunication.CMD_WALL_CLEAR, (d, frame) -> {
            drone.set(FENCE);
            d.report((byte) 0x76, new byte[] {2, 0});
            return DONE;
        });
    }

    /** The waypoints the drone holds, counted in its 0xBC report. */
    static byte count(Drone drone) {
        return (byte) (drone.get(WAYPOINTS).length / 8);
    }

    private byte[] take(byte[] content) {
        int count = content[0] & 0xFF;
        if (count == 0 || content.length < 3 + count * 8) {
            return new byte[] {1};
        }
        for (int i = 0; i < count; i++) {
            if (inNoFlyZone(ByteUtilsLittleEndian.byte2Int(content, 7 + i * 8),
                    ByteUtilsLittleEndian.byte2Int(content, 3 + i * 8))) {
                return new byte[] {1};
            }
        }
        drone.set(ROUTE_HEIGHT, content[1], content[2]);
        drone.set(WAYPOINTS, Arrays.copyOfRange(content, 3, 3 + count * 8));
        return DONE;
    }

    /** Whether the point (1e-7 degrees) lies in a zone of the uploaded zone file (0x03 with its times, else always). */
    private boolean inNoFlyZone(int latitude, int longitude) {
        byte[] zones = DroneFirmware.file(drone, "nfz");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0, at = 4; zones != null && i < ByteUtilsLittleEndian.byte2Int(zones, 0); i++) {
            boolean timed = zones[at] == 0x03;
            boolean inForce = !timed || (ByteUtilsLittleEndian.byte2Int(zones, at + 11) & 0xFFFFFFFFL) <= now
                    && now <= (ByteUtilsLittleEndian.byte2Int(zones, at + 15) & 0xFFFFFFFFL);
            if (inForce && Drone.metres(latitude, longitude, ByteUtilsLittleEndian.byte2Int(zones, at + 1),
                    ByteUtilsLittleEndian.byte2Int(zones, at + 5)) <= ByteUtilsLittleEndian.byte2short(zones, at + 9)) {
                return true;
            }
            at += timed ? 19 : 11;
        }
        return false;
    }

    private synchronized byte[] control(byte control) {
        if (control == 1 && count(drone) > 0 && routeState != 1) {
            next = routeState == 2 ? next : 0;
            state((byte) 1);
            CLOCK.schedule(this::fly, 1, TimeUnit.SECONDS);
        } else if (control == 2 && routeState == 1) {
            state((byte) 2);
        } else if (control == 3 && routeState == 2) {
            control((byte) 1);
        } else if (control == 0 || control == 4) {
            if (control == 4) {
                drone.set(WAYPOINTS);
            }
            state((byte) 0);
        }
        return DONE;
    }

    /** Each second while flying, to the next waypoint; after the last, the route is done. */
    private synchronized void fly() {
        if (routeState != 1) {
            return;
        }
        byte[] points = drone.get(WAYPOINTS);
        if (next >= points.length / 8) {
            state((byte) 3);
            return;
        }
        int longitude = ByteUtilsLittleEndian.byte2Int(points, next * 8);
        int latitude = ByteUtilsLittleEndian.byte2Int(points, next * 8 + 4);
        byte[] position = new byte[8];
        System.arraycopy(Drone.le(latitude), 0, position, 0, 4);
        System.arraycopy(Drone.le(longitude), 0, position, 4, 4);
        drone.set(Drone.POSITION, position);
        next++;
        CLOCK.schedule(this::fly, 1, TimeUnit.SECONDS);
    }

    private void state(byte state) {
        routeState = state;
        drone.report((byte) 0x73, new byte[] {state});
    }
}
