package com.evralix.drone;

/**
 * Which obstacle avoidance a switch turns on or off; the key is the byte sent to the drone.
 */
public enum SwitchType {
    OBSTACLE_TYPE_MAIN((byte) 0),
    OBSTACLE_TYPE_RETURN((byte) 1),
    OBSTACLE_TYPE_BACK((byte) 2);

    private final byte key;

    SwitchType(byte key) {
        this.key = key;
    }

    public byte getKey() {
        return key;
    }
}
