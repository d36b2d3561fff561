package com.evralix._enum;

/**
 * Coordinate system of the map in use: WGS84 for the Google map, GCJ02 for AMap in China.
 */
public enum GPSType {
    WGS84,
    GCJ02
}
