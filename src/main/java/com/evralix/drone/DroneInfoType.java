package com.evralix.drone;

/**
 * Keys of the values OnDroneInfoListener reports.
 */
public enum DroneInfoType {
    DRONE_TYPE(1);

    private final int key;

    DroneInfoType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
