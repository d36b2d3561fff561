package com.evralix.drone;

/**
 * Zoom step; the key is the byte sent to the camera.
 */
public enum ZoomMotion {
    STOP_ZOOM((byte) 0),
    ADD_ZOOM((byte) 1),
    SUB_ZOOM((byte) 2);

    private final byte key;

    ZoomMotion(byte key) {
        this.key = key;
    }

    public byte getKey() {
        return key;
    }
}
