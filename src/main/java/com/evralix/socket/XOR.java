package com.evralix.socket;

/**
 * The frame check code: XOR of every byte from the length byte to the last content byte.
 */
public class XOR {

    public static byte xorCmd(byte[] frame) {
        return xorCmd(frame, 0, frame.length);
    }

    /** frame[offset..offset+len) is a whole frame, head to tail. */
    public static byte xorCmd(byte[] frame, int offset, int len) {
        byte code = 0;
        for (int i = offset + 1; i < offset + len - 2; i++) {
            code ^= frame[i];
        }
        return code;
    }
}
