package com.evralix.drone;

/**
 * Stick mode of the remote controller; the key is the byte the remote controller uses.
 */
public enum ControlHand {
    HAND_AMERICA((byte) 1),
    HAND_CHINA((byte) 2),
    HAND_JAPAN((byte) 3);

    private final byte key;

    ControlHand(byte key) {
        this.key = key;
    }

    public byte getKey() {
        return key;
    }

    /** The hand with this key, or null for an unknown key. */
    public static ControlHand get(int key) {
        for (ControlHand hand : values()) {
            if (hand.key == key) {
                return hand;
            }
        }
        return null;
    }
}
