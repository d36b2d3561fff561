package com.evralix.drone;

/**
 * Manual focus step; the key is the byte sent to the camera.
 */
public enum FocusMotion {
    STOP_FOCUS((byte) 0),
    ADD_FOCUS((byte) 1),
    SUB_FOCUS((byte) 2);

    private final byte key;

    FocusMotion(byte key) {
        this.key = key;
    }

    public byte getKey() {
        return key;
    }
}
