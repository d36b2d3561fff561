package com.evralix.beans;

/**
 * A no-fly zone: a circle (WGS84 centre, radius in m) that applies between two times in seconds
 * since 1970. A zone without times always applies.
 */
public class NoFlyZoneBean {
    private double latitude;
    private double longitude;
    private int radius;
    private long startTime;
    private long endTime = Long.MAX_VALUE;

    public NoFlyZoneBean(double latitude, double longitude, int radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public NoFlyZoneBean(double latitude, double longitude, int radius, long startTime, long endTime) {
        this(latitude, longitude, radius);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
