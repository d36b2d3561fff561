package com.evralix.library;

/**
 * Checks an electronic fence before it is sent to the drone. The corners come as north (lat) and
 * east (lng) offsets in metres from the reference position (the drone, or else the phone).
 * Results: 0 fence good, 1 a corner is farther than MAX_RADIUS, 2 not a convex polygon,
 * 3 no fence (fewer than 3 corners), 4 the reference position lies outside the fence.
 */
public class DroneWallUtil {
    public static final byte OK = 0;
    public static final byte TOO_FAR = 1;
    public static final byte NOT_CONVEX = 2;
    public static final byte NO_WALL = 3;
    public static final byte OUTSIDE = 4;
    /** Farthest a corner may be from the reference position, in metres. */
    public static final int MAX_RADIUS = 2000;

    public byte wallIsOk(int[] lat, int[] lng) {
        if (lat == null || lng == null || lat.length != lng.length || lat.length < 3) {
            return NO_WALL;
        }
        int n = lat.length;
        for (int i = 0; i < n; i++) {
            if ((long) lat[i] * lat[i] + (long) lng[i] * lng[i] > (long) MAX_RADIUS * MAX_RADIUS) {
                return TOO_FAR;
            }
        }
        // Convex: every turn goes the same way (x = east, y = north).
        int sign = 0;
        for (int i = 0; i < n; i++) {
            long turn = cross(lng[i], lat[i], lng[(i + 1) % n], lat[(i + 1) % n], lng[(i + 2) % n], lat[(i + 2) % n]);
            if (turn == 0) {
                return NOT_CONVEX;
            }
            int s = turn > 0 ? 1 : -1;
            if (sign == 0) {
                sign = s;
            } else if (s != sign) {
                return NOT_CONVEX;
            }
        }
        // Same-way turns can still wind round more than once; the angles must add up to one turn.
        double total = 0;
        for (int i = 0; i < n; i++) {
            double a1 = Math.atan2(lat[(i + 1) % n] - lat[i], lng[(i + 1) % n] - lng[i]);
            double a2 = Math.atan2(lat[(i + 2) % n] - lat[(i + 1) % n], lng[(i + 2) % n] - lng[(i + 1) % n]);
            double d = a2 - a1;
            while (d <= -Math.PI) {
                d += 2 * Math.PI;
            }
            while (d > Math.PI) {
                d -= 2 * Math.PI;
            }
            total += d;
        }
        if (Math.abs(Math.abs(total) - 2 * Math.PI) > 1e-6) {
            return NOT_CONVEX;
        }
        // The reference position (0, 0) must be on the inner side of every edge.
        for (int i = 0; i < n; i++) {
            long side = cross(lng[i], lat[i], lng[(i + 1) % n], lat[(i + 1) % n], 0, 0);
            if (side != 0 && (side > 0 ? 1 : -1) != sign) {
                return OUTSIDE;
            }
        }
        return OK;
    }

    /** z of (b - a) x (c - b). */
    private static long cross(long ax, long ay, long bx, long by, long cx, long cy) {
        return (bx - ax) * (cy - by) - (by - ay) * (cx - bx);
    }
}
