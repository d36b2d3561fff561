package com.evralix.util;

/**
 * Numbers and bit flags of the aircraft's frames. Multi-byte numbers are little-endian (low byte
 * first), the same order ByteUtilsLittleEndian reads; index is the position of the first byte.
 */
public class ByteUtils {

    public static short byte2short(byte[] b, int index) {
        return ByteUtilsLittleEndian.byte2short(b, index);
    }

    public static int byte2Int(byte[] b, int index) {
        return ByteUtilsLittleEndian.byte2Int(b, index);
    }

    /** An IEEE 754 float from four bytes. */
    public static float byte2float(byte[] b, int index) {
        return Float.intBitsToFloat(byte2Int(b, index));
    }

    /** The four bytes of an int, low byte first. */
    public static byte[] int2byte(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** The 32 bits of an int: element i is bit i (0 = least significant), as 0 or 1. */
    public static byte[] int2Bit(int value) {
        byte[] bits = new byte[32];
        for (int i = 0; i < 32; i++) {
            bits[i] = (byte) ((value >> i) & 1);
        }
        return bits;
    }

    /** The 8 bits of a byte: element i is bit i (0 = least significant), as 0 or 1. */
    public static byte[] getBit(byte value) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (byte) ((value >> i) & 1);
        }
        return bits;
    }
}
