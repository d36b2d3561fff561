package com.evralix.event;

/**
 * Position of the drone (WGS84) and its height, -1 when not given.
 */
public class LocationEvent {
    private double longitude;
    private double latitude;
    private int height;

    public LocationEvent(double longitude, double latitude, int height) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.height = height;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getHeight() {
        return height;
    }
}
