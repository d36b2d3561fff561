package com.evralix.util;

/**
 * Byte formatting for logs.
 */
public class DataUtil {

    /** Two upper-case hex digits, for example 0x0A gives "0A". */
    public static String byte2Hex(byte b) {
        return String.format("%02X", b & 0xFF);
    }
}
