package com.evralix.util;

/**
 * Reads numbers from the aircraft's frames, which put the low byte first (little-endian).
 * index is the position of the number's first byte.
 */
public class ByteUtilsLittleEndian {

    public static short byte2short(byte[] b, int index) {
        return (short) ((b[index] & 0xFF) | ((b[index + 1] & 0xFF) << 8));
    }

    public static int byte2Int(byte[] b, int index) {
        return (b[index] & 0xFF)
                | ((b[index + 1] & 0xFF) << 8)
                | ((b[index + 2] & 0xFF) << 16)
                | ((b[index + 3] & 0xFF) << 24);
    }

    /** Eight bytes, low byte first. */
    public static long byte2long(byte[] b, int index) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (b[index + i] & 0xFF);
        }
        return value;
    }

    /** Eight bytes, low byte first (a time in milliseconds in the recording frames). */
    public static long byteToLong(byte[] b, int index) {
        return byte2long(b, index);
    }
}
